/*
 * A guarded click handler that, when the condition allows the click, asks the LiveMenuView's
 * listener for onStopConfirmRequested. With no listener set, the click does nothing.
 */
package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * The close button: asks to confirm stopping the broadcast.
 */
final class CloseAction extends GuardedClickListener {
    final LiveMenuView view;

    CloseAction(LiveMenuView view, ClickCondition condition) {
        super(condition);
        this.view = view;
    }

    @Override
    protected void onClickAllowed() {
        if (view.listener != null) {
            view.listener.onStopConfirmRequested();
        }
    }
}
