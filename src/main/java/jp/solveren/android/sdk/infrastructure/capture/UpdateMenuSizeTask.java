/*
 * Queued by setMenuSize, this task sends the full capture parameter set, including the new menu
 * width and height, to native code on the render thread. It does not initialize the renderer.
 */
package jp.solveren.android.sdk.infrastructure.capture;

final class UpdateMenuSizeTask implements Runnable {
    @Override
    public final void run() {
        // The viewport sent is whatever settings holds at run time. setMenuSize does not rebuild
        // it, so its rectangles still come from the menu size used in the last updateViewport
        // call.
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
