package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.GuardedAction;

/**
 * Passes the stored message to the owner's listener, if there is one.
 */
final class PostMessageAction extends GuardedAction {
    final LiveCreateView2 view;
    final String message;

    PostMessageAction(LiveCreateView2 view, GuardedAction.Guard callback, String message) {
        super(callback);
        this.view = view;
        this.message = message;
    }

    @Override
    protected final void perform() {
        if (view.listener != null) {
            view.listener.postMessage(message);
        }
        // The keyboard is hidden even when no listener is set.
        view.hideKeyboard();
    }
}
