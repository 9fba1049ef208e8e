/*
 * Receives the user-info result that fetchUserName requested. The nickname goes into the user name
 * view. An error shows the form's standard error dialog with cancel and settings actions, but only
 * when no other callback has shown one since the last animation start.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.widget.TextView;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.model.api.user.User;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.task.UserInfoTask;

final class UserNameCallback implements UserInfoTask.Callback {
    final LiveCreateFormView owner;

    UserNameCallback(final LiveCreateFormView owner) {
        this.owner = owner;
    }

    @Override
    public final void onUserLoaded(User user) {
        final TextView nicknameText = (TextView) owner.findViewById(R.id.nicoandroid_sdk_user_name_view);
        // The loading view is left alone here; the community task's onFinish hides it.
        nicknameText.setText(user.getNickname());
    }

    @Override
    public final void onError(ApiErrorCode errorCode) {
        if (!owner.requesting) {
            owner.requesting = true;
            ErrorDialog.create(owner.context, owner.client, errorCode, new CancelDialogListener(owner))
                    .setNegativeButton(R.string.niconico_sdk_prefix_livecreateview_setting, new ConfirmClickListener(owner)).show();
        }
    }
}
