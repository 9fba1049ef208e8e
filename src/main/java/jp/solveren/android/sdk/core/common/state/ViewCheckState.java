package jp.solveren.android.sdk.core.common.state;

/**
 * Whether the session's access check (the LOGIN_VIEW action log) has been made.
 */
public enum ViewCheckState {
    /**
     * A session starts unchecked; CHECKED means the LOGIN_VIEW action log was sent.
     */
    UNCHECKED,
    CHECKED
}
