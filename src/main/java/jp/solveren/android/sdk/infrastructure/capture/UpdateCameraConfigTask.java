/*
 * Queued by setCameraConfig, this task sends the full capture parameter set from settings to
 * native code on the render thread. It does not initialize the renderer or start capture.
 */
package jp.solveren.android.sdk.infrastructure.capture;

final class UpdateCameraConfigTask implements Runnable {
    @Override
    public final void run() {
        // Same arguments in the same order as StartCaptureTask and UpdateMenuSizeTask, so a change
        // to native_updateCaptureParameters must be made in all three. Values are read when the
        // task runs, so the viewport sent is the one setCameraConfig rebuilt.
        ScreenGrabberService.native_updateCaptureParameters(
                ScreenGrabberService.settings.frameRate,
                ScreenGrabberService.settings.previewWidth,
                ScreenGrabberService.settings.previewHeight,
                ScreenGrabberService.settings.menuWidth,
                ScreenGrabberService.settings.menuHeight,
                ScreenGrabberService.settings.viewport.getScreenRect().left,
                ScreenGrabberService.settings.viewport.getScreenRect().top,
                ScreenGrabberService.settings.viewport.getScreenRect().width(),
                ScreenGrabberService.settings.viewport.getScreenRect().height(),
                ScreenGrabberService.settings.viewport.getCameraRect().left,
                ScreenGrabberService.settings.viewport.getCameraRect().top,
                ScreenGrabberService.settings.viewport.getCameraRect().width(),
                ScreenGrabberService.settings.viewport.getCameraRect().height(),
                ScreenGrabberService.settings.cameraFrame.getDrawingRotation(),
                ScreenGrabberService.settings.cameraFrame.isDrawingFlip(),
                ScreenGrabberService.settings.mirrored,
                ScreenGrabberService.settings.cameraFrame.isDrawingMirror(),
                ScreenGrabberService.settings.cameraFrame.isInvert16By9());
    }
}
