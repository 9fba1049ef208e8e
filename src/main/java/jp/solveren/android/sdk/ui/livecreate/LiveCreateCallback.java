/*
 * Handles the result of the login action-log task that LiveLoginCallback starts. On success it
 * marks the view-check state CHECKED, so later loads go straight to the fetches, and then loads
 * the user name and the community list. On error it hides the loading view and shows an error
 * dialog with cancel and settings actions.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.state.ViewCheckState;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LiveCreateCallback implements ActionLogTask.Callback {
    final LiveCreateFormView owner;

    LiveCreateCallback(final LiveCreateFormView owner) {
        this.owner = owner;
    }

    @Override
    public final void onSuccess() {
        owner.client.getState().setViewCheckState(ViewCheckState.CHECKED);
        owner.fetchUserName();
        owner.fetchCommunityList();
    }

    @Override
    public final void onError(final ApiErrorCode errorCode) {
        owner.hideLoading();
        // requesting is a latch shared by the form's callbacks, so only the first failure after
        // onAnimationStart shows a dialog.
        if (!owner.requesting) {
            owner.requesting = true;
            ErrorDialog.create(owner.context, owner.client, errorCode, new CancelDialogListener(owner))
                    .setNegativeButton(R.string.niconico_sdk_prefix_livecreateview_setting, new ConfirmClickListener(owner)).show();
        }
    }
}
