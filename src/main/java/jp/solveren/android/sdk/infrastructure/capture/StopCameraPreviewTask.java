/*
 * A Runnable that stops the camera preview rendering through ScreenGrabberService's native call.
 */
package jp.solveren.android.sdk.infrastructure.capture;

final class StopCameraPreviewTask implements Runnable {
    @Override
    public final void run() {
        ScreenGrabberService.native_stopCameraPreviewRendering();
    }
}
