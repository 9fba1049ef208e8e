package jp.solveren.android.sdk.infrastructure.capture;

/**
 * Checks the dispatcher every 20 ms and delivers a pending frame once a listener is set.
 */
final class DispatchLoop implements Runnable {
    final FrameDispatcher owner;

    DispatchLoop(final FrameDispatcher owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        // The flags are reset by startThread before this thread starts, so a stop that comes first is kept.
        while (!owner.stopRequested) {
            while (!owner.paused) {
                synchronized (owner) {
                    if (owner.pendingFrame != null
                            && owner.listener != null) {
                        // onFrame runs while holding the dispatcher lock. setPendingFrame and
                        // setListener wait until it returns.
                        owner.listener.onFrame(owner.pendingFrame);
                        owner.pendingFrame = null;
                    }
                }

                try {
                    Thread.sleep(20);
                } catch (final InterruptedException iex) {
                }
            }
        }
    }
}
