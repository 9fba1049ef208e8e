package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.GuardedClickListener;

final class PermissionCancelAction extends GuardedClickListener {

    private final LiveCreateFormView view;

    PermissionCancelAction(final LiveCreateFormView view, final GuardedClickListener.ClickCondition dialogListener) {
        super(dialogListener);
        this.view = view;
    }

    @Override
    protected final void onClickAllowed() {
        // The user row opens the account screen, which can then be closed.
        if (view.listener != null) {
            view.listener.onAccountInfoRequested(false);
        }
    }
}
