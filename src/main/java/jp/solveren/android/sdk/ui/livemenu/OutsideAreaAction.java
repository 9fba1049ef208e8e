/*
 * A guarded click handler that, once the condition allows the click, asks the LiveMenuView's
 * listener to close through onCloseRequested. Without a listener, the tap is dropped.
 */
package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * A tap outside the menu closes it.
 */
final class OutsideAreaAction extends GuardedClickListener {
    final LiveMenuView view;

    OutsideAreaAction(LiveMenuView view, ClickCondition condition) {
        super(condition);
        this.view = view;
    }

    @Override
    protected void onClickAllowed() {
        if (view.listener != null) {
            view.listener.onCloseRequested();
        }
    }
}
