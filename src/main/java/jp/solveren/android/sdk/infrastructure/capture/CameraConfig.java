package jp.solveren.android.sdk.infrastructure.capture;

import android.graphics.RectF;

/**
 * How the camera picture is laid over the captured game: its rectangle as fractions of the frame,
 * and how it is turned, flipped and mirrored.
 */
public final class CameraConfig {
    /**
     * Fractions of the frame, which CaptureViewport scales to pixels.
     */
    public final RectF cameraRect = new RectF();
    public int drawingRotation;
    public boolean drawingFlip;
    public boolean drawingMirror;
    public boolean invert16By9;

    public CameraConfig() {
    }

    public CameraConfig(CameraConfig other) {
        // Copies the rectangle's values instead of sharing the object, so changing the copy leaves
        // the original alone.
        this.cameraRect.set(other.cameraRect);
        this.drawingRotation = other.drawingRotation;
        this.drawingFlip = other.drawingFlip;
        this.drawingMirror = other.drawingMirror;
        this.invert16By9 = other.invert16By9;
    }

    public final boolean isDrawingFlip() {
        return this.drawingFlip;
    }

    public final int getDrawingRotation() {
        return this.drawingRotation;
    }

    public final boolean isDrawingMirror() {
        return this.drawingMirror;
    }

    public final boolean isInvert16By9() {
        return this.invert16By9;
    }
}
