package jp.solveren.android.sdk.infrastructure.capture;

import jp.solveren.android.sdk.infrastructure.camera.CameraFormat;
import jp.solveren.android.sdk.infrastructure.camera.CameraPosition;

final class CameraFrameWithPositionTask implements Runnable {
    final int width;
    final int height;
    final CameraFormat format;
    final CameraPosition position;
    final float paramU1;
    final float paramV1;
    final float paramU2;
    final float paramV2;
    final int cameraOrientation;
    final int cameraId;
    final int cameraWidth;
    final int cameraHeight;

    CameraFrameWithPositionTask(int width, int height, CameraFormat format, CameraPosition position, float paramU1, float paramV1,
            float paramU2, float paramV2, int cameraOrientation, int cameraId, int cameraWidth, int cameraHeight) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.position = position;
        this.paramU1 = paramU1;
        this.paramV1 = paramV1;
        this.paramU2 = paramU2;
        this.paramV2 = paramV2;
        this.cameraOrientation = cameraOrientation;
        this.cameraId = cameraId;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
    }

    @Override
    public final void run() {
        ScreenGrabberService.native_setCameraFrameWithPosition(false, width, height, format.getData(), position.getValue(),
                paramU1, paramV1, paramU2, paramV2, 0f, cameraOrientation, cameraId, cameraWidth, cameraHeight);
    }
}
