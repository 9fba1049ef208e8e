/*
 * Runnable that hands one camera frame to the native renderer together with a corner placement. It
 * differs from CameraFrameTask in passing the CameraPosition code instead of the buffer's width
 * and height. All values are final and fixed when the task is made.
 */
package jp.solveren.android.sdk.infrastructure.capture;

import jp.solveren.android.sdk.infrastructure.camera.CameraFormat;
import jp.solveren.android.sdk.infrastructure.camera.CameraPosition;

final class CameraFrameWithPositionTask implements Runnable {
    final int width;
    final int height;
    final CameraFormat format;
    final CameraPosition position;
    final float u1;
    final float v1;
    final float u2;
    final float v2;
    final int cameraOrientation;
    final int cameraId;
    final int cameraWidth;
    final int cameraHeight;

    CameraFrameWithPositionTask(int width, int height, CameraFormat format, CameraPosition position, float u1, float v1,
            float u2, float v2, int cameraOrientation, int cameraId, int cameraWidth, int cameraHeight) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.position = position;
        this.u1 = u1;
        this.v1 = v1;
        this.u2 = u2;
        this.v2 = v2;
        this.cameraOrientation = cameraOrientation;
        this.cameraId = cameraId;
        this.cameraWidth = cameraWidth;
        this.cameraHeight = cameraHeight;
    }

    @Override
    public final void run() {
        // The position goes in as its renderer code, so BottomRight becomes 3. The first argument
        // is always false, and 0f is always passed between the four float values and
        // cameraOrientation.
        ScreenGrabberService.native_setCameraFrameWithPosition(false, width, height, format.getData(), position.getValue(),
                u1, v1, u2, v2, 0f, cameraOrientation, cameraId, cameraWidth, cameraHeight);
    }
}
