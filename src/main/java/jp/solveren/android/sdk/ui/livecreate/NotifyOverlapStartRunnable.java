/*
 * Tells CreateLiveTask's listener that an overlapping program exists, before that program is
 * loaded.
 */
package jp.solveren.android.sdk.ui.livecreate;

final class NotifyOverlapStartRunnable implements Runnable {
    final CreateLiveTask outer;

    NotifyOverlapStartRunnable(CreateLiveTask task) {
        this.outer = task;
    }

    @Override
    public final void run() {
        this.outer.listener.onOverlapStart();
    }
}
