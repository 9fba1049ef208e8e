package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.DialogAction;

final class SaveCancelAction extends DialogAction {

    private final LiveCreateView2 view;

    SaveCancelAction(final LiveCreateView2 view, final DialogAction.Listener dialogListener) {
        super(dialogListener);
        this.view = view;
    }

    /**
     * Cancelling the save restores the values loaded for editing.
     */
    @Override
    protected final void perform() {
        view.saveLoadedEditValue();
    }
}
