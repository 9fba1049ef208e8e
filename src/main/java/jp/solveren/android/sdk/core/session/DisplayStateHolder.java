/*
 * Holds one DisplayState that starts as HIDDEN; setState replaces it and getState returns the
 * latest value, without locking.
 */
package jp.solveren.android.sdk.core.session;

import jp.solveren.android.sdk.model.common.state.DisplayState;

public final class DisplayStateHolder {

    private DisplayState state = DisplayState.HIDDEN;

    public final DisplayState getState() {
        return this.state;
    }

    public final void setState(DisplayState state) {
        this.state = state;
    }
}
