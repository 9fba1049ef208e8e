package jp.solveren.android.sdk.infrastructure.camera;

/**
 * One camera frame's pixels (NV21) and their size, as handed to the renderer.
 */
public final class CameraFormat {
    private final byte[] data;
    private final int width;
    private final int height;

    public CameraFormat(byte[] data, int width, int height) {
        // Keeps the caller's array itself, not a copy.
        this.data = data;
        this.width = width;
        this.height = height;
    }

    public final byte[] getData() {
        return this.data;
    }

    public final int getWidth() {
        return this.width;
    }

    public final int getHeight() {
        return this.height;
    }
}
