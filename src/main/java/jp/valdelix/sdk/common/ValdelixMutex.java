package jp.valdelix.sdk.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Waits, without blocking the caller, until a condition holds.
 */
public class ValdelixMutex {

    /**
     * With these values the worker checks about 100 times at most (5000 / 50) before reporting
     * false.
     */
    private static final long POLL_INTERVAL = 50;
    private static final long TIMEOUT = 5000;

    /**
     * Calls onFinish(true) at once when check() already holds. Otherwise polls check() on a
     * worker thread and calls onFinish on the main thread: true when it holds, false after the
     * timeout.
     */
    public static void WaitFor(String name, final ValdelixMutexCheckHandler handler) {
        // This first check, and a success here, run on the caller's thread. Every later result
        // arrives on the main thread.
        if (handler.check()) {
            handler.onFinish(true);
            return;
        }
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // From here on, check() runs on the worker thread, so it must be callable off the
                // main thread.
                long end = System.currentTimeMillis() + TIMEOUT;
                boolean ok = false;
                while (System.currentTimeMillis() < end) {
                    if (handler.check()) {
                        ok = true;
                        break;
                    }
                    try {
                        Thread.sleep(POLL_INTERVAL);
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, and false is reported.
                        break;
                    }
                }
                final boolean status = ok;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onFinish(status);
                    }
                });
            }
        }, "ValdelixMutex").start();
    }
}
