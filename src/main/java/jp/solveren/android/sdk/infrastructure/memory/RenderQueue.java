package jp.solveren.android.sdk.infrastructure.memory;

import android.os.Handler;

/**
 * Runs work on the render thread, given as the Handler of its looper.
 */
public final class RenderQueue {
    private final Handler handler;

    public RenderQueue(Handler handler) {
        this.handler = handler;
    }

    /**
     * Returns at once; the task runs later on the handler's looper thread, in posting order.
     */
    public final void post(Runnable task) {
        this.handler.post(task);
    }
}
