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
        // Reports the permission step as not finished when cancelled.
        if (view.listener != null) {
            view.listener.onExpandStateChanged(false);
        }
    }
}
