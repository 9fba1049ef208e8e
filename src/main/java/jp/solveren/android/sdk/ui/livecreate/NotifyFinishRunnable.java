/*
 * Calls onFinish on CreateLiveTask's current listener; it is posted after a run's other callbacks.
 */
package jp.solveren.android.sdk.ui.livecreate;

final class NotifyFinishRunnable implements Runnable {
    final CreateLiveTask outer;

    NotifyFinishRunnable(CreateLiveTask task) {
        this.outer = task;
    }

    @Override
    public final void run() {
        this.outer.listener.onFinish();
    }
}
