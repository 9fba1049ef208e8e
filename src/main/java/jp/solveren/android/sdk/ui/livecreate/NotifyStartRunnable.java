/*
 * Calls onCreateStart on CreateLiveTask's listener before the community list is fetched.
 */
package jp.solveren.android.sdk.ui.livecreate;

final class NotifyStartRunnable implements Runnable {
    final CreateLiveTask outer;

    NotifyStartRunnable(CreateLiveTask task) {
        this.outer = task;
    }

    @Override
    public final void run() {
        this.outer.listener.onCreateStart();
    }
}
