package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * The toggle that shows or hides the comments in the broadcast.
 */
final class CommentToggleAction extends GuardedClickListener {
    final LiveMenuView view;

    CommentToggleAction(LiveMenuView view, ClickCondition condition) {
        super(condition);
        this.view = view;
    }

    @Override
    protected void onClickAllowed() {
        // This only asks the listener. With none set, the tap does nothing here.
        if (view.listener != null) {
            view.listener.onCommentToggled();
        }
    }
}
