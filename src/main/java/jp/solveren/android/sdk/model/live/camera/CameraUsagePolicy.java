package jp.solveren.android.sdk.model.live.camera;

/**
 * Whether the client may use the camera in its programs.
 */
public final class CameraUsagePolicy {

    private final boolean cameraUseForbidden;

    public CameraUsagePolicy(boolean cameraUseForbidden) {
        this.cameraUseForbidden = cameraUseForbidden;
    }

    /**
     * True forbids camera use, and false permits it.
     */
    public final boolean isCameraUseForbidden() {
        return this.cameraUseForbidden;
    }
}
