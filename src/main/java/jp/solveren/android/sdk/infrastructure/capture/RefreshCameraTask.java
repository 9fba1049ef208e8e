package jp.solveren.android.sdk.infrastructure.capture;

/**
 * Restarts the camera preview rendering at the current preview width.
 */
final class RefreshCameraTask implements Runnable {
    @Override
    public final void run() {
        // The preview is stopped first, so a restart never overlaps a running one. If the renderer
        // fails to start, it stays stopped.
        ScreenGrabberService.native_stopCameraPreviewRendering();
        if (ScreenGrabberService.initializeRenderer()) {
            ScreenGrabberService.native_startCameraPreviewRendering(ScreenGrabberService.settings.previewWidth);
        }
    }
}
