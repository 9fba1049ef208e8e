/*
 * Holds the game's rectangle, always starting at the origin with the preview's size, and the
 * camera's rectangle, both in pixels.
 */
package jp.solveren.android.sdk.infrastructure.capture;

import android.graphics.Rect;

/**
 * The game's and the camera's rectangles in the captured frame, in pixels.
 */
public final class CaptureViewport {
    private final Rect screenRect;
    private final Rect cameraRect;

    public CaptureViewport(int previewWidth, int previewHeight) {
        this.screenRect = new Rect(0, 0, previewWidth, previewHeight);
        // All zeros until the CameraConfig constructor sets it.
        this.cameraRect = new Rect();
    }

    /**
     * Copies both Rects, so changing the copy leaves the original unchanged.
     */
    public CaptureViewport(CaptureViewport other) {
        this.screenRect = new Rect(other.screenRect);
        this.cameraRect = new Rect(other.cameraRect);
    }

    public CaptureViewport(CameraConfig config, int previewWidth, int previewHeight, int menuWidth, int menuHeight) {
        this(previewWidth, previewHeight);
        // Scales the config's fractional rectangle to pixels with rounding: left 0.75 on a width
        // of 1280 gives 960, and bottom 0.5 on a height of 720 gives 360.
        this.cameraRect.set(Math.round(config.cameraRect.left * previewWidth), Math.round(config.cameraRect.top * previewHeight),
                Math.round(config.cameraRect.right * previewWidth), Math.round(config.cameraRect.bottom * previewHeight));
    }

    /**
     * Returns the stored Rect itself, so a caller that changes it changes this viewport.
     */
    public final Rect getScreenRect() {
        return this.screenRect;
    }

    public final Rect getCameraRect() {
        return this.cameraRect;
    }
}
