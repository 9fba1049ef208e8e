/*
 * Queued by startCapture and run from renderFrame. It first initializes the renderer with the
 * stored camera size. On success it sends every capture setting to native code and then starts
 * capture. On failure it does neither, because initializeRenderer has already notified the
 * listener's onError.
 */
package jp.solveren.android.sdk.infrastructure.capture;

final class StartCaptureTask implements Runnable {
    @Override
    public final void run() {
        // 初期化処理を行う
        if (ScreenGrabberService.initializeRenderer()) {
            // Values come from settings when the task runs, so changes made between startCapture
            // and the next renderFrame are included. Arguments go as frame rate, preview size,
            // menu size, then the screen and camera rectangles as left, top, width, height, then
            // the camera flags.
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
            // Called only after the parameters have been sent to native code.
            ScreenGrabberService.native_start();
        }
    }
}
