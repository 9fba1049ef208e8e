/*
 * Carries a menu rectangle from startMenuPreview to the render thread, where it initializes the
 * renderer and, only if that succeeds, starts menu camera preview in that rectangle.
 */
package jp.solveren.android.sdk.infrastructure.capture;

final class StartMenuPreviewTask implements Runnable {
    final int left;
    final int top;
    final int width;
    final int height;

    StartMenuPreviewTask(
            final int left,
            final int top,
            final int width,
            final int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }

    @Override
    public final void run() {
        // The coordinates were fixed when the task was queued, unlike the update tasks, which read
        // settings when they run.
        if (ScreenGrabberService.initializeRenderer()) {
            ScreenGrabberService.native_startCameraPreviewRenderingForMenu(
                    left,
                    top,
                    width,
                    height);
        }
    }
}
