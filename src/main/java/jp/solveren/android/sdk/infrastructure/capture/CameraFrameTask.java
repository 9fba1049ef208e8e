package jp.solveren.android.sdk.infrastructure.capture;

import jp.solveren.android.sdk.infrastructure.camera.CameraFormat;

final class CameraFrameTask implements Runnable {
    final int width;
    final int height;
    final CameraFormat format;
    final float paramU1;
    final float paramV1;
    final float paramU2;
    final float paramV2;
    final float leftAdjustedSize;
    final int cameraOrientation;
    final int cameraId;
    final int cameraWidth;
    final int cameraHeight;

    CameraFrameTask(int width, int height, CameraFormat format, float paramU1, float paramV1, float paramU2, float paramV2,
            float leftAdjustedSize, int cameraOrientation, int cameraId, int cameraWidth, int cameraHeight) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.paramU1 = paramU1;
        this.paramV1 = paramV1;
        this.paramU2 = paramU2;
        this.paramV2 = paramV2;
        this.leftAdjustedSize = leftAdjustedSize;
        this.cameraOrientation = cameraOrientation;
        this.cameraId = cameraId;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
    }

    @Override
    public final void run() {
        ScreenGrabberService.native_setCameraFrame(false, width, height, format.getData(), format.getWidth(), format.getHeight(),
                paramU1, paramV1, paramU2, paramV2, cameraOrientation, cameraId, cameraWidth, cameraHeight);
    }
}
