/*
 * Disables the start button and reports completion to the WalkThroughView's listener when the
 * button is clicked.
 */
package jp.solveren.android.sdk.ui.walkthrough;

import android.view.View;
import android.widget.Button;

/**
 * スタートボタン押下時に呼ばれます
 */
final class StartButtonClickListener implements View.OnClickListener {

    /**
     * 保持しているView
     */
    final WalkThroughView view;

    /**
     * スタートボタン
     */
    final Button button;

    StartButtonClickListener(final WalkThroughView view, final Button button) {
        this.view = view;
        this.button = button;
    }

    @Override
    public void onClick(final View v) {
        // With no listener set the click does nothing and the button stays enabled, so a click
        // after setSdkWalkThroughViewListener still gets through.
        if (view.listener != null) {
            // 多重呼び出し防止
            button.setEnabled(false);

            view.listener.onFinish();
        }
    }
}
