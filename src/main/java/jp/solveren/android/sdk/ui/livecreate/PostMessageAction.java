package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * Passes the stored message to the owner's listener, if there is one.
 */
final class PostMessageAction extends GuardedClickListener {
    final LiveCreateFormView view;
    final String message;

    PostMessageAction(LiveCreateFormView view, GuardedClickListener.ClickCondition callback, String message) {
        super(callback);
        this.view = view;
        this.message = message;
    }

    @Override
    protected final void onClickAllowed() {
        view.saveMediaSettings();
        if (view.listener != null) {
            view.listener.onResumeLive(message);
        }
        // The keyboard is hidden even when no listener is set.
        view.hideKeyboard();
    }
}
