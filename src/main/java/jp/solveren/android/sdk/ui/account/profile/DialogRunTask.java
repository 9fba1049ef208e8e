/*
 * Click listener whose onClickAllowed hook, from GuardedClickListener built with the given
 * ClickCondition, shows a prepared DialogCancelStep.
 */
package jp.solveren.android.sdk.ui.account.profile;

import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.dialog.DialogBuilders;

final class DialogRunTask extends GuardedClickListener {

    final ProfileEditView profileEditView;
    final DialogBuilders.DialogCancelStep dialog;

    DialogRunTask(ProfileEditView profileEditView, GuardedClickListener.ClickCondition clickCondition,
            DialogBuilders.DialogCancelStep dialogCancelStep) {
        super(clickCondition);
        this.profileEditView = profileEditView;
        this.dialog = dialogCancelStep;
    }

    @Override
    protected final void onClickAllowed() {
        // As in DialogImpl.show, each call creates a fresh AlertDialog from the same builder.
        this.dialog.show();
    }
}
