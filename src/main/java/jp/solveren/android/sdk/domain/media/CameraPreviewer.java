/*
 * Opens the front-facing camera at 176x144 NV21, picks a preview frame-rate range near the
 * requested rate, and delivers preview frames with their orientation to a listener. open calls
 * stop first, so reopening releases the previous camera and preview texture. One callback buffer
 * is reused: each frame is written into FrameMemory, handed on, and the buffer is queued back to
 * the camera. onPreviewFrame drops frames to bring the camera rate down to the requested one. stop
 * clears cameraInfo under the same lock, so late callbacks return early.
 */
package jp.solveren.android.sdk.domain.media;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.Surface;

import java.io.IOException;
import java.util.List;

import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.domain.listener.DataListener;
import jp.solveren.android.sdk.domain.media.exception.CameraException;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.infrastructure.image.FrameOrientation;
import jp.solveren.android.sdk.infrastructure.memory.FrameMemory;
import jp.solveren.android.sdk.infrastructure.opengl.PreviewTexture;

public class CameraPreviewer implements Camera.PreviewCallback, CameraController {

    /** The Constant logTag. */
    private static final String logTag = CameraPreviewer.class.getSimpleName();

    /**
     * 前面カメラの ID (複数ある場合は最後のもの、無ければ -1) を保持する。
     */
    private static final class CameraIndexHolder {
        /**
         * Initialized by the JVM on first access, which happens in open, so camera enumeration
         * runs only once.
         */
        private static final int cameraId;
        static {
            int id = -1;
            int count = Camera.getNumberOfCameras();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            for (int index = 0; index < count; index++) {
                Camera.getCameraInfo(index, cameraInfo);
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    id = index;
                }
            }
            cameraId = id;
        }
    }

    private Activity activity;

    private Camera camera = null;

    private Camera.CameraInfo cameraInfo = null;

    private CameraSettings settings;

    private DataListener<CameraFrame> frameListener;

    private PreviewTexture previewTexture;

    /**
     * The only buffer handed to the camera for preview frames. It is reallocated only when the
     * required size changes and is requeued after every callback.
     */
    private byte[] frameBuffer;

    private FrameMemory frameMemory;

    /**
     * Zero means no frame has been timed yet; otherwise it holds the time the last frame was
     * passed on.
     */
    private long lastFrameTimeMillis = 0;

    public CameraPreviewer(Activity activity, CameraSettings settings) {
        this.activity = activity;
        this.settings = settings;
    }

    /**
     * @return カメラで選択するFPSの範囲の配列。 [min, max]
     */
    private int[] chooseFpsRange() {
        // Android reports FPS ranges scaled by 1000, hence requestFps is the frame rate times
        // 1000. The first range is the default choice. A later range wins on an exact max match,
        // and a tie on that max keeps the higher min. Otherwise the smallest max above the request
        // is preferred, and if every max is below the request the highest is taken.
        List<int[]> ranges = camera.getParameters().getSupportedPreviewFpsRange();
        int selectMin = ranges.get(0)[0];
        int selectMax = ranges.get(0)[1];
        Logger.d(logTag, StringFormatter.format("supported fps range [%d,%d]", selectMin, selectMax));
        if (ranges.size() > 1) {
            // 要求 FPS に一致する、または近い最大値を持つ範囲を選ぶ
            int requestFps = settings.getFrameRate() * 1000;
            for (int index = 1; index < ranges.size(); index++) {
                int min = ranges.get(index)[0];
                int max = ranges.get(index)[1];
                Logger.d(logTag, StringFormatter.format("supported fps range [%d,%d]", min, max));
                // Example: requesting 30 fps from [15000,15000], [7000,30000], [30000,30000]. The
                // second range matches 30000 exactly, then the third keeps that max with a higher
                // min, giving [30000,30000].
                if (requestFps == selectMax) {
                    if (selectMax == max && selectMin < min) {
                        selectMin = min;
                    }
                } else if (requestFps == max) {
                    selectMin = min;
                    selectMax = max;
                } else if (requestFps < selectMax) {
                    if (max > requestFps && max < selectMax) {
                        selectMax = max;
                        selectMin = min;
                    }
                } else if (requestFps > selectMax) {
                    if (max > selectMax) {
                        selectMax = max;
                        selectMin = min;
                    }
                }
            }
        }
        return new int[] {selectMin, selectMax};
    }

    /* (非 Javadoc)
     * @see jp.solveren.android.sdk.domain.media.CameraController#open()
     */
    @Override
    public final void open() throws CameraException {
        // Releases any camera and texture from an earlier open first, so repeated open calls do
        // not hold two cameras.
        stop();
        int cameraId = CameraIndexHolder.cameraId;
        try {
            camera = Camera.open(cameraId);
            cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
        } catch (RuntimeException e) {
            Logger.e(logTag, String.format("failed to open camera(%s)", cameraId), e);
            throw new CameraException("failed to open a camera");
        }

        Camera.Parameters parameters = camera.getParameters();
        parameters.setPreviewSize(176, 144);
        parameters.setPreviewFormat(ImageFormat.NV21);

        // set fps
        int[] fpsRange = this.chooseFpsRange();
        parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);

        Logger.d(logTag, StringFormatter.format("request fps [%d]", this.settings.getFrameRate()));
        Logger.d(
                logTag,
                StringFormatter.format("android fps range [%d,%d]", fpsRange[0], fpsRange[1]));

        try {
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Logger.e(logTag, "failed to set Camera.Parameters", e);
            // Each failure after Camera.open releases the camera and nulls it before throwing, so
            // a later stop does not touch a released camera.
            camera.release();
            camera = null;
            throw new CameraException("failed to set Camera.Parameters");
        }

        // NV21 uses 12 bits per pixel, so the buffer is 176 * 144 * 12 / 8 = 38016 bytes.
        int bufferSize = 176 * 144 * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
        if ((frameBuffer == null) || (frameBuffer.length != bufferSize)) {
            frameBuffer = new byte[bufferSize];
        }

        frameMemory = new FrameMemory(bufferSize);

        // With setPreviewCallbackWithBuffer the camera delivers frames only into queued buffers.
        // This single buffer must therefore be requeued after every callback, or frames stop
        // arriving.
        camera.addCallbackBuffer(frameBuffer);
        camera.setPreviewCallbackWithBuffer(this);

        try {
            previewTexture = new PreviewTexture();
        } catch (RuntimeException e) {
            Logger.e(logTag, "failed to create texture and SurfaceTexture", e);
            camera.release();
            camera = null;
            throw new CameraException("failed to create SurfaceTexture");
        }

        try {
            camera.setPreviewTexture(previewTexture.getSurfaceTexture());
        } catch (IOException e) {
            Logger.e(logTag, String.format("failed to setPreviewTexture to camera(%s)", cameraId), e);
            if (previewTexture != null) {
                previewTexture.release();
                previewTexture = null;
            }
            camera.release();
            camera = null;
            throw new CameraException("setPreviewTexture failed");
        }

        camera.startPreview();
    }

    /* (非 Javadoc)
     * @see jp.solveren.android.sdk.domain.media.CameraController#setFrameListener(
     * jp.solveren.android.sdk.domain.listener.DataListener)
     */
    @Override
    public final void setFrameListener(DataListener<CameraFrame> frameListener) {
        this.frameListener = frameListener;
    }

    /* (非 Javadoc)
     * @see jp.solveren.android.sdk.domain.media.CameraController#stop()
     */
    @Override
    public final void stop() {

        // Clearing cameraInfo under the instance lock, which onPreviewFrame also holds, makes any
        // later callback return before it touches the camera being released.
        synchronized (this) {
            cameraInfo = null;
        }

        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }

        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
    }

    /* (非 Javadoc)
     * @see android.hardware.Camera$PreviewCallback#onPreviewFrame(byte[],
     * android.hardware.Camera)
     */
    @Override
    public synchronized void onPreviewFrame(byte[] frameData, Camera camera) {

        if (cameraInfo == null) {
            return;
        }

        // 要求 FPS がカメラの最大 FPS より低い場合はフレームを間引く
        boolean skipFrame = false;
        int[] fpsRange = new int[2];
        this.camera.getParameters().getPreviewFpsRange(fpsRange);
        int maxFps = fpsRange[1];
        int requestFps = this.settings.getFrameRate() * 1000;
        // Throttling applies only when the request is below the camera's max rate. 1000000 /
        // requestFps is the wanted interval in milliseconds, and a frame is skipped while the time
        // since the last passed frame plus half the camera interval is still shorter. Example: 15
        // against a max of 30000 gives 66 > 16 + elapsed, so frames arriving under 50 ms apart are
        // skipped and roughly every second frame passes.
        if (requestFps != maxFps && requestFps <= maxFps) {
            long currentTime = System.currentTimeMillis();
            if (lastFrameTimeMillis == 0) {
                lastFrameTimeMillis = currentTime;
            } else if (1000000 / requestFps > 1000000 / maxFps / 2 + (currentTime - lastFrameTimeMillis)) {
                skipFrame = true;
            } else {
                lastFrameTimeMillis = currentTime;
            }
        }

        if (skipFrame) {
            // A skipped frame still requeues the buffer so the next frame can arrive.
            camera.addCallbackBuffer(frameBuffer);
            return;
        }

        if (frameListener != null) {
            int cameraDirection = cameraInfo.orientation;
            int displayRotation;
            // The display rotation is turned into degrees and combined with the sensor's mounting
            // orientation and front-facing mirroring to describe the frame's orientation.
            switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                displayRotation = 90;
                break;
            case Surface.ROTATION_180:
                displayRotation = 180;
                break;
            case Surface.ROTATION_270:
                displayRotation = 270;
                break;
            case Surface.ROTATION_0:
            default:
                displayRotation = 0;
            }
            boolean mirror = (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
            FrameOrientation
                    frameOrientation = FrameOrientation.create(cameraDirection, displayRotation, mirror);

            // The frame is written to frameMemory before the buffer goes back to the camera, which
            // may fill it with the next frame.
            frameMemory.write(frameBuffer);

            frameListener
                    .onData(new CameraFrameData(settings, frameOrientation, frameMemory));
        }

        camera.addCallbackBuffer(frameBuffer);
    }
}
