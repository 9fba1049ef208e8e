/*
 * Packs one camera frame and its drawing values into a Runnable, so the native call that hands the
 * frame to the renderer can run later, on whichever thread receives the task. Every field is
 * final, so the values are fixed when the task is made, not when it runs.
 */
package jp.solveren.android.sdk.infrastructure.capture;

import jp.solveren.android.sdk.infrastructure.camera.CameraFormat;

final class CameraFrameTask implements Runnable {
    final int width;
    final int height;
    final CameraFormat format;
    final float u1;
    final float v1;
    final float u2;
    final float v2;
    final float leftAdjustedSize;
    final int cameraOrientation;
    final int cameraId;
    final int cameraWidth;
    final int cameraHeight;

    CameraFrameTask(int width, int height, CameraFormat format, float u1, float v1, float u2, float v2,
            float leftAdjustedSize, int cameraOrientation, int cameraId, int cameraWidth, int cameraHeight) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.u1 = u1;
        this.v1 = v1;
        this.u2 = u2;
        this.v2 = v2;
        this.leftAdjustedSize = leftAdjustedSize;
        this.cameraOrientation = cameraOrientation;
        this.cameraId = cameraId;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
    }

    @Override
    public final void run() {
        // Passes the task's width and height and also the pixel buffer's own width and height, so
        // the native side gets both pairs. The first argument is always false.
        ScreenGrabberService.native_setCameraFrame(false, width, height, format.getData(), format.getWidth(), format.getHeight(),
                u1, v1, u2, v2, cameraOrientation, cameraId, cameraWidth, cameraHeight);
    }
}
