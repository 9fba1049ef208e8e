package jp.solveren.android.sdk.domain.media;

/**
 * The camera settings the capture follows.
 */
public interface CameraSettings {
    int getFrameRate();
}
