/*
 * Bridges the common header's cancel event to a prepared cancel-step dialog.
 */
package jp.solveren.android.sdk.ui.account.profile;

import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.dialog.DialogBuilders;

final class DialogActionCallback implements CommonHeader.OnCancelListener {

    final ProfileEditView profileEditView;
    final DialogBuilders.DialogCancelStep dialog;

    DialogActionCallback(ProfileEditView profileEditView, DialogBuilders.DialogCancelStep dialogCancelStep) {
        this.profileEditView = profileEditView;
        this.dialog = dialogCancelStep;
    }

    @Override
    public final void onCancel() {
        // Each cancel calls show() again, and DialogImpl.show builds a new AlertDialog from its
        // builder on every call.
        this.dialog.show();
    }
}
