/*
 * When the click is allowed and a listener exists, flips the view back to child 0 and then reports
 * onCommentListClosed. With no listener set, even the flip is skipped.
 */
package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * The comment list's back button: the controls come back.
 */
final class CommentBackAction extends GuardedClickListener {
    final LiveMenuView view;

    CommentBackAction(LiveMenuView view, ClickCondition condition) {
        super(condition);
        this.view = view;
    }

    @Override
    protected void onClickAllowed() {
        if (view.listener != null) {
            view.viewFlipper.setDisplayedChild(0);
            view.listener.onCommentListClosed();
        }
    }
}
