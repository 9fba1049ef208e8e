package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.GuardedClickListener;

final class SaveCancelAction extends GuardedClickListener {

    private final LiveCreateFormView view;

    SaveCancelAction(final LiveCreateFormView view, final GuardedClickListener.ClickCondition dialogListener) {
        super(dialogListener);
        this.view = view;
    }

    /**
     * A tap on the detail row opens or closes the detail section.
     */
    @Override
    protected final void onClickAllowed() {
        view.toggleDetail();
    }
}
