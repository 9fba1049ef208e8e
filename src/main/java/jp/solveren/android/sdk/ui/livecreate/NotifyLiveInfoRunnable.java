/*
 * Carries the program and its first thread and stream from LiveInfoFetchTask to the listener's
 * onLiveInfoReady. All three arrive together in one call on the handler's thread.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.program.EntrypointStream;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramThread;

final class NotifyLiveInfoRunnable implements Runnable {
    /**
     * Captured on the background thread when the task posts this runnable; run forwards these same
     * references.
     */
    final Program live;
    final ProgramThread thread;
    final EntrypointStream stream;
    final LiveInfoFetchTask outer;

    NotifyLiveInfoRunnable(LiveInfoFetchTask task,
                           Program live,
                           ProgramThread thread,
                           EntrypointStream stream) {
        this.outer = task;
        this.live = live;
        this.thread = thread;
        this.stream = stream;
    }

    @Override
    public final void run() {
        this.outer.listener.onLiveInfoReady(this.live, this.thread, this.stream);
    }
}
