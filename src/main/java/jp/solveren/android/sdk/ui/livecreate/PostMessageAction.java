/*
 * Guarded click action that saves the form's media settings before resuming a live by its id, then
 * hides the keyboard. The save and keyboard steps run even when no listener is set.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * Passes the stored live id to the owner's listener, if there is one.
 */
final class PostMessageAction extends GuardedClickListener {
    final LiveCreateFormView view;
    final String liveId;

    PostMessageAction(LiveCreateFormView view, GuardedClickListener.ClickCondition callback, String liveId) {
        super(callback);
        this.view = view;
        this.liveId = liveId;
    }

    @Override
    protected final void onClickAllowed() {
        view.saveMediaSettings();
        if (view.listener != null) {
            view.listener.onResumeLive(liveId);
        }
        view.hideKeyboard();
    }
}
