/*
 * Runs after the action log of the profile step. On success it starts ProfileRegisterTask with the
 * user session and profile and sends that task's outcome to OAuthFallbackCallback. On failure it
 * hides the profile view's overlay and shows an error dialog. The host, view and listener it uses
 * all come from the TokenListener that created it.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.ui.accountcreate.ProfileRegisterTask;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LoginSuccessCallback implements ActionLogTask.Callback {

    final TokenListener outer;
    final String userSession;
    final UserProfile profile;

    LoginSuccessCallback(TokenListener outer, String userSession, UserProfile profile) {
        this.outer = outer;
        this.userSession = userSession;
        this.profile = profile;
    }

    @Override
    public final void onSuccess() {
        // The Handler is created on the thread that runs onSuccess.
        ProfileRegisterTask nextTask = new ProfileRegisterTask(
                outer.host.session, new Handler(), userSession,
                profile);
        nextTask.setListener(new OAuthFallbackCallback(this));
        nextTask.execute();
    }

    @Override
    public final void onError(
            ApiException.ApiErrorCode error) {
        outer.view.hideLoading();
        ErrorDialog.create(
                outer.host.context, outer.host.session, error).show();
    }
}
