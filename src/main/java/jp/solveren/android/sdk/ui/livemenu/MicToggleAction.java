/*
 * A guarded click handler that reports onMicToggled to the LiveMenuView's listener when the
 * condition allows the click. It sends no on/off value itself.
 */
package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * The microphone toggle.
 */
final class MicToggleAction extends GuardedClickListener {
    final LiveMenuView view;

    MicToggleAction(LiveMenuView view, ClickCondition condition) {
        super(condition);
        this.view = view;
    }

    @Override
    protected void onClickAllowed() {
        if (view.listener != null) {
            view.listener.onMicToggled();
        }
    }
}
