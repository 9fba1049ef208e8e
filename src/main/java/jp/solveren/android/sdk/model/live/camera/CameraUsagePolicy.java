package jp.solveren.android.sdk.model.live.camera;

/**
 * Whether the camera may be used in the broadcast.
 */
public interface CameraUsagePolicy {
    boolean isCameraUseForbidden();
}
