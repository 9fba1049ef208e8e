package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * The comment list button: the list page comes up in place of the controls.
 */
final class CommentListAction extends GuardedClickListener {
    final LiveMenuView view;

    CommentListAction(LiveMenuView view, ClickCondition condition) {
        super(condition);
        this.view = view;
    }

    @Override
    protected void onClickAllowed() {
        // Child 1 must be the comment list page. With no listener set, the page is not flipped.
        if (view.listener != null) {
            view.viewFlipper.setDisplayedChild(1);
            view.listener.onCommentListOpened();
        }
    }
}
