/*
 * A guarded click handler that reads the play/pause toggle's checked state at click time. It asks
 * the LiveMenuView's listener to start publishing when the toggle is checked and to stop when it
 * is not. Nothing is sent if no listener is set.
 */
package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * The play/pause toggle: checked starts (or restarts) publishing, unchecked stops it for now.
 */
final class PlayPauseAction extends GuardedClickListener {
    final LiveMenuView view;

    PlayPauseAction(LiveMenuView view, ClickCondition condition) {
        super(condition);
        this.view = view;
    }

    @Override
    protected void onClickAllowed() {
        if (view.listener != null) {
            if (view.playAndPauseToggle.isChecked()) {
                view.listener.onPublishStartRequested();
            } else {
                view.listener.onPublishStopRequested();
            }
        }
    }
}
