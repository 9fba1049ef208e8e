/*
 * A Runnable wrapper around ScreenGrabberService.native_stop, so the stop can be handed over as a
 * task.
 */
package jp.solveren.android.sdk.infrastructure.capture;

final class StopCaptureTask implements Runnable {
    @Override
    public final void run() {
        ScreenGrabberService.native_stop();
    }
}
