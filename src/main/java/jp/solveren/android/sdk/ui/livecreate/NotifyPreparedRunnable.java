/*
 * Calls onPrepared on CreateLiveTask's listener after communities or the overlapping program have
 * been delivered.
 */
package jp.solveren.android.sdk.ui.livecreate;

final class NotifyPreparedRunnable implements Runnable {
    final CreateLiveTask outer;

    NotifyPreparedRunnable(CreateLiveTask task) {
        this.outer = task;
    }

    @Override
    public final void run() {
        this.outer.listener.onPrepared();
    }
}
