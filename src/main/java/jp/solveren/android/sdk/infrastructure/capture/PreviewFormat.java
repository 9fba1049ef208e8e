package jp.solveren.android.sdk.infrastructure.capture;

/**
 * The size the camera preview is drawn at.
 */
public final class PreviewFormat {
    private final int width;

    /**
     * Only a width is held; no height travels with it.
     */
    public PreviewFormat(int width) {
        this.width = width;
    }

    public final int getWidth() {
        return this.width;
    }
}
