package jp.solveren.android.sdk.infrastructure.capture;

/**
 * Delivers captured frames to the listener on its own thread, keeping at most one undelivered
 * frame.
 */
public final class FrameDispatcher {
    FrameListener listener;

    CapturedFrame pendingFrame;
    private Thread thread;

    public final void startThread() {
        synchronized (this) {
            if (thread == null) {
                stopRequested = false;
                paused = false;
                thread = new Thread(new DispatchLoop(this));
                thread.start();
            }
        }
    }

    public final void setPendingFrame(final CapturedFrame frame) {
        synchronized (this) {
            // An undelivered frame is replaced, and its buffer is released.
            if (pendingFrame != null) {
                pendingFrame.getBuffer().release();
            }
            pendingFrame = frame;
        }
    }

    public final void setListener(final FrameListener frameListener) {
        synchronized (this) {
            listener = frameListener;
        }
    }

    volatile boolean stopRequested;
    volatile boolean paused = false;
    /**
     * Both flags are set so both loops in DispatchLoop exit. The thread is then joined outside the
     * lock, which the loop takes on each pass, and an interrupt while waiting is ignored.
     */
    public final void stop() {
        stopRequested = true;
        paused = true;
        final Thread stopping;
        synchronized (this) {
            stopping = thread;
            thread = null;
        }
        if (stopping != null) {
            try {
                stopping.join();
            } catch (final InterruptedException iex) {}
        }
    }
}
