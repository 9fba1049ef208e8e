package jp.solveren.android.sdk.model.common.state;

/**
 * Whether the SDK's popup is on screen, being shown, or gone.
 */
public enum DisplayState {
    FIXED,
    SHOWING,
    HIDDEN
}
