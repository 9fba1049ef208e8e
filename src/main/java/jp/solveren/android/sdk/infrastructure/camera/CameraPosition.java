package jp.solveren.android.sdk.infrastructure.camera;

/**
 * Where the camera picture is drawn in the captured frame; the value is the renderer's code.
 */
public enum CameraPosition {
    /**
     * These numbers are what the native renderer receives through getValue; renumbering them
     * changes where the picture is drawn.
     */
    TopLeft(0),
    TopRight(1),
    BottomLeft(2),
    BottomRight(3);

    private final int value;

    CameraPosition(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
