package jp.solveren.android.sdk.ui.livemenu;

import android.widget.CompoundButton;

/**
 * Switches the comment list between the texts and the numbers with times.
 */
final class CommentChangeListener implements CompoundButton.OnCheckedChangeListener {
    final LiveMenuView view;

    CommentChangeListener(LiveMenuView view) {
        this.view = view;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        view.commentAdapter.switchColumns(checked);
    }
}
