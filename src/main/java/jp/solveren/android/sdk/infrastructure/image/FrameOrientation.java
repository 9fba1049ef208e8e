package jp.solveren.android.sdk.infrastructure.image;

/**
 * How a camera frame must be turned (clockwise degrees) and mirrored to stand upright on the display.
 */
public final class FrameOrientation {
    private final int rotation;
    private FrameOrientation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * A front camera's picture is mirrored, so the display rotation adds to the sensor's instead of
     * being taken from it.
     */
    public static FrameOrientation create(int cameraOrientation, int displayRotation, boolean mirror) {
        // E.g. sensor 90 and display 270 give 0 when mirrored, otherwise (90 - 270 + 360) % 360 =
        // 180. The +360 keeps inputs in 0..359 non-negative.
        int rotation = mirror ? (cameraOrientation + displayRotation) % 360
                : (cameraOrientation - displayRotation + 360) % 360;
        return new FrameOrientation(rotation);
    }

    public final int getRotation() {
        return this.rotation;
    }
}
