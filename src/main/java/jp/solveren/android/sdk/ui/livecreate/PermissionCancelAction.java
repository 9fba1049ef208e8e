package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.DialogAction;

final class PermissionCancelAction extends DialogAction {

    private final LiveCreateView2 view;

    PermissionCancelAction(final LiveCreateView2 view, final DialogAction.Listener dialogListener) {
        super(dialogListener);
        this.view = view;
    }

    @Override
    protected final void perform() {
        // Reports the permission step as not finished when cancelled.
        if (view.listener != null) {
            view.listener.onFinish(false);
        }
    }
}
