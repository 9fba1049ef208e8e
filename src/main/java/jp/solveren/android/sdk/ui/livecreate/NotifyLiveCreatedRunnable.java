/*
 * Passes the program found for an overlapping reservation to CreateLiveTask's listener through
 * onLiveCreated, on the handler's thread.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.program.Program;

final class NotifyLiveCreatedRunnable implements Runnable {
    final Program live;
    final CreateLiveTask outer;

    NotifyLiveCreatedRunnable(CreateLiveTask task, Program live) {
        this.outer = task;
        this.live = live;
    }

    @Override
    public final void run() {
        this.outer.listener.onLiveCreated(this.live);
    }
}
