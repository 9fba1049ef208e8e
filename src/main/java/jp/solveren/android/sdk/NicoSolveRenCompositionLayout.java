package jp.solveren.android.sdk;

/**
 * A video composition layout: the pattern, the camera's position in it (0 to 3: top left, top
 * right, bottom left, bottom right), whether the background is animated and whether the game is
 * flipped vertically.
 */
public final class NicoSolveRenCompositionLayout {
    private final NicoSolveRenCompositionLayoutPattern pattern;
    /**
     * Not range-checked here, so a value outside 0 to 3 is stored as given.
     */
    private final int cameraPosition;
    /**
     * Both flags start false and, unlike the pattern and the camera position, can change after
     * construction.
     */
    private boolean enableBackgroundImageAnimation;
    private boolean flipY;

    public NicoSolveRenCompositionLayout(NicoSolveRenCompositionLayoutPattern pattern, int cameraPosition) {
        this.pattern = pattern;
        this.cameraPosition = cameraPosition;
    }

    public final NicoSolveRenCompositionLayoutPattern getPattern() {
        return this.pattern;
    }

    public final int getCameraPosition() {
        return this.cameraPosition;
    }

    public final boolean isEnableBackgroundImageAnimation() {
        return this.enableBackgroundImageAnimation;
    }

    public final void setEnableBackgroundImageAnimation(boolean enable) {
        this.enableBackgroundImageAnimation = enable;
    }

    public final boolean isFlipY() {
        return this.flipY;
    }

    public final void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }
}
