/*
 * Holds the broadcaster's capture settings and turns them into a CameraConfig for the screen
 * grabber, which draws camera frames over the game. start opens the camera previewer, the
 * microphone recorder or both, after stopping any earlier ones, and stop releases them. While the
 * camera runs, each frame it reports arrives in onData and is queued for drawing. Setters that
 * change where the picture sits push a fresh config at once; the frame rate and border setters
 * only store their value, and the gain setter also reaches a running recorder. A composition
 * layout set from the SDK can override the corner the preview keeps to.
 */
package jp.solveren.android.sdk;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import jp.solveren.android.sdk.domain.listener.DataListener;
import jp.solveren.android.sdk.domain.media.AudioRecorderController;
import jp.solveren.android.sdk.domain.media.CameraFrame;
import jp.solveren.android.sdk.domain.media.CameraPreviewer;
import jp.solveren.android.sdk.domain.media.CameraSettings;
import jp.solveren.android.sdk.domain.media.exception.AudioException;
import jp.solveren.android.sdk.domain.media.exception.CameraException;
import jp.solveren.android.sdk.infrastructure.camera.CameraFormat;
import jp.solveren.android.sdk.infrastructure.capture.CameraConfig;
import jp.solveren.android.sdk.infrastructure.capture.PreviewFormat;
import jp.solveren.android.sdk.infrastructure.capture.ScreenGrabberService;
import jp.solveren.android.sdk.infrastructure.memory.RenderQueue;

/**
 * The broadcaster's camera and microphone, and how the camera picture is laid over the game: its
 * size, margin and offset as fractions of the video, the corner it keeps to, its border, and the
 * frame rate it is captured at.
 */
public final class NicoNicoCamera implements CameraSettings, DataListener<CameraFrame> {
    public enum OverlapPreviewGravity {
        TopLeft,
        TopRight,
        BottomLeft,
        BottomRight
    }

    /** The previewer's fixed NV21 frame size. */
    private static final int FRAME_WIDTH = 176;
    private static final int FRAME_HEIGHT = 144;

    /**
     * Set by NicoNico.initialize; until then both supported checks return false.
     */
    private Activity activity;
    /**
     * Returned through CameraSettings.getFrameRate, and the previewer is given this object as its
     * settings.
     */
    private int framesPerSecond = 15;
    private int previewBorderColor = Color.WHITE;
    private float previewBorderWidth = 2f;
    private OverlapPreviewGravity previewGravity = OverlapPreviewGravity.BottomRight;
    /**
     * Fractions of the video: by default the picture is a quarter of the width and height, placed
     * 2% in from its corner.
     */
    private float previewWidth = 0.25f;
    private float previewHeight = 0.25f;
    private float previewMargin = 0.02f;
    /**
     * An extra offset, as a fraction, that moves the picture away from its corner toward the
     * middle.
     */
    private float previewPositionX;
    private float previewPositionY;
    private boolean previewVisible = true;
    private float microphoneGain = 1f;
    /**
     * When set, its camera position and flip flags override the gravity in getConfig.
     */
    private NicoSolveRenCompositionLayout compositionLayout;
    private CameraPreviewer cameraController;
    private AudioRecorderController audioController;
    private RenderQueue renderQueue;

    final void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Opens the camera and/or starts recording the microphone, after stopping what ran before.
     */
    final void start(boolean video, boolean audio) throws CameraException, AudioException {
        // Stopping first means a second start replaces the running camera and recorder instead of
        // adding to them.
        stop();
        if (video) {
            renderQueue = new RenderQueue(new Handler(Looper.getMainLooper()));
            CameraPreviewer previewer = new CameraPreviewer(activity, this);
            previewer.setFrameListener(this);
            previewer.open();
            // Stored only after open returns, so if open throws, the camera is left unset and
            // isRunning does not count it.
            cameraController = previewer;
            ScreenGrabberService.startCameraPreview(new PreviewFormat(FRAME_WIDTH));
        }
        if (audio) {
            // The recorder starts with the current gain, and setMicrophoneGain updates it
            // afterwards.
            AudioRecorderController recorder = new AudioRecorderController(microphoneGain);
            audioController = recorder;
            recorder.start();
        }
    }

    final void stop() {
        if (cameraController != null) {
            cameraController.stop();
            cameraController = null;
            // The grabber's camera preview ends together with the previewer.
            ScreenGrabberService.stopCameraPreview();
        }
        if (audioController != null) {
            audioController.stop();
            audioController = null;
        }
    }

    /** Each camera frame goes to the renderer, which draws it over the game. */
    @Override
    public final void onData(CameraFrame frame) {
        byte[] data = frame.getMemory().getData();
        // Frames that arrive before start, or without data, are dropped.
        if (data != null && renderQueue != null) {
            // The bytes are cloned so the queued frame keeps its own copy whatever later happens
            // to the frame's buffer; the whole 176x144 frame is drawn, rotated by the frame's
            // orientation.
            ScreenGrabberService.queueCameraFrame(FRAME_WIDTH, FRAME_HEIGHT, renderQueue,
                    new CameraFormat(data.clone(), FRAME_WIDTH, FRAME_HEIGHT), 0f, 0f, 1f, 1f, 0f,
                    frame.getOrientation().getRotation(), 0, FRAME_WIDTH, FRAME_HEIGHT);
        }
    }

    final void setCompositionLayout(NicoSolveRenCompositionLayout layout) {
        this.compositionLayout = layout;
        updateConfig();
    }

    /**
     * The camera's place in the video: a composition layout's camera position (0 to 3, in the
     * order of the gravities) wins over the gravity; an invisible preview gets an empty rectangle.
     */
    final CameraConfig getConfig() {
        CameraConfig config = new CameraConfig();
        OverlapPreviewGravity gravity = previewGravity;
        if (compositionLayout != null) {
            int position = compositionLayout.getCameraPosition();
            // Example: position 1 picks TopRight, while -1 or 4 keeps the gravity the caller set.
            gravity = position >= 0 && position < 4 ? OverlapPreviewGravity.values()[position] : gravity;
            config.drawingFlip = compositionLayout.isFlipY();
            config.invert16By9 = compositionLayout.getPattern() == NicoSolveRenCompositionLayoutPattern.PortraitCenter;
        }
        // The picture is mirrored in every config.
        config.drawingMirror = true;
        if (previewVisible) {
            boolean left = gravity == OverlapPreviewGravity.TopLeft || gravity == OverlapPreviewGravity.BottomLeft;
            boolean top = gravity == OverlapPreviewGravity.TopLeft || gravity == OverlapPreviewGravity.TopRight;
            // Example with the defaults and BottomRight: x = 1 - 0.02 - 0.25 - 0 = 0.73, and y the
            // same, so the rectangle runs from 0.73 to 0.98 on both axes; for TopLeft, x and y are
            // 0.02, giving 0.02 to 0.27.
            float x = left ? previewMargin + previewPositionX : 1f - previewMargin - previewWidth - previewPositionX;
            float y = top ? previewMargin + previewPositionY : 1f - previewMargin - previewHeight - previewPositionY;
            config.cameraRect.set(x, y, x + previewWidth, y + previewHeight);
        }
        return config;
    }

    private void updateConfig() {
        // Sent at once, whether or not the camera is running.
        ScreenGrabberService.setCameraConfig(getConfig());
    }

    @Override
    public final int getFrameRate() {
        return framesPerSecond;
    }

    public final int getFramesPerSecond() {
        return framesPerSecond;
    }

    public final void setFramesPerSecond(int framesPerSecond) {
        // Only stored; the previewer reads it through getFrameRate.
        this.framesPerSecond = framesPerSecond;
    }

    public final int getPreviewBorderColor() {
        return previewBorderColor;
    }

    /** The first value is the colour's alpha. */
    public final void setPreviewBorderColor(int alpha, int red, int green, int blue) {
        // Each component runs from 0 to 255, as Color.argb takes them.
        this.previewBorderColor = Color.argb(alpha, red, green, blue);
    }

    public final float getPreviewBorderWidth() {
        return previewBorderWidth;
    }

    public final void setPreviewBorderWidth(float previewBorderWidth) {
        this.previewBorderWidth = previewBorderWidth;
    }

    public final OverlapPreviewGravity getPreviewGravity() {
        return previewGravity;
    }

    public final void setPreviewGravity(OverlapPreviewGravity previewGravity) {
        this.previewGravity = previewGravity;
        updateConfig();
    }

    public final float getPreviewWidth() {
        return previewWidth;
    }

    public final void setPreviewWidth(float previewWidth) {
        this.previewWidth = previewWidth;
        updateConfig();
    }

    public final float getPreviewHeight() {
        return previewHeight;
    }

    public final void setPreviewHeight(float previewHeight) {
        this.previewHeight = previewHeight;
        updateConfig();
    }

    public final float getPreviewMargin() {
        return previewMargin;
    }

    public final void setPreviewMargin(float previewMargin) {
        this.previewMargin = previewMargin;
        updateConfig();
    }

    public final float getPreviewPositionX() {
        return previewPositionX;
    }

    public final void setPreviewPositionX(float previewPositionX) {
        this.previewPositionX = previewPositionX;
        updateConfig();
    }

    public final float getPreviewPositionY() {
        return previewPositionY;
    }

    public final void setPreviewPositionY(float previewPositionY) {
        this.previewPositionY = previewPositionY;
        updateConfig();
    }

    public final boolean isPreviewVisible() {
        return previewVisible;
    }

    public final void setPreviewVisible(boolean previewVisible) {
        this.previewVisible = previewVisible;
        updateConfig();
    }

    public final float getMicrophoneGain() {
        return microphoneGain;
    }

    public final void setMicrophoneGain(float microphoneGain) {
        this.microphoneGain = microphoneGain;
        // A running recorder gets the new gain at once; otherwise the gain applies from the next
        // start.
        if (audioController != null) {
            audioController.setGain(microphoneGain);
        }
    }

    public final boolean isAudioRecordingSupported() {
        // False before setActivity; it checks for the device feature, not for a permission.
        return activity != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_MICROPHONE);
    }

    public final boolean isVideoRecordingSupported() {
        // Checks the front camera only; NicoNico uses this to set the live-create camera policy.
        return activity != null && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /** True while the camera or the microphone is being captured. */
    public final boolean isRunning() {
        return cameraController != null || audioController != null;
    }
}
