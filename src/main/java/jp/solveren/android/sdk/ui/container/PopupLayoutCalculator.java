/*
 * Static helper that returns a PopupLayout with MATCH_PARENT width and height, CENTER gravity and
 * a zero x and y offset.
 */
package jp.solveren.android.sdk.ui.container;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

/**
 * ポップアップの表示位置を決めます。ポップアップはアクティビティの画面全体を覆います。
 */
final class PopupLayoutCalculator {

    /**
     * Private, so the class is used only through calculate.
     */
    private PopupLayoutCalculator() {
    }

    static PopupLayout calculate(final Activity activity) {
        return new PopupLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER, 0, 0);
    }
}
