/*
 * Queued by startCameraPreview; when run, it initializes the renderer and, only if that succeeds,
 * starts camera preview at the format's width.
 */
package jp.solveren.android.sdk.infrastructure.capture;

final class StartCameraPreviewTask implements Runnable {
    final PreviewFormat format;

    StartCameraPreviewTask(final PreviewFormat format) {
        this.format = format;
    }

    @Override
    public final void run() {
        if (ScreenGrabberService.initializeRenderer()) {
            ScreenGrabberService.native_startCameraPreviewRendering(format.getWidth());
        }
    }
}
