package jp.solveren.android.sdk;

/**
 * How the game and the camera share the video: a portrait game centred, or a landscape game at the
 * top left.
 */
public enum NicoSolveRenCompositionLayoutPattern {
    /**
     * Chooses the arrangement only; the camera's corner comes from the layout's camera position.
     */
    PortraitCenter,
    LandscapeTopLeft
}
