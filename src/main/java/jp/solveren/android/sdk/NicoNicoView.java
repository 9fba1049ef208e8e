package jp.solveren.android.sdk;

import android.view.View;

/**
 * A view the SDK shows over the game (the live menu).
 */
public final class NicoNicoView {
    /**
     * Only held here; no accessor hands the wrapped view back.
     */
    private final View view;

    public NicoNicoView(View view) {
        this.view = view;
    }
}
