package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.core.api.account.create.AccountProfile;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.internal.AccessCheckTask;
import jp.solveren.android.sdk.ui.accountcreate.ProfileRegisterTask;
import jp.solveren.android.sdk.ui.dialog.ErrorDialogFactory;

/**
 * Runs after an access check; on success registers the profile, then falls back to the OAuth
 * screen.
 */
final class LoginSuccessCallback implements AccessCheckTask.Listener {

    final TokenListener outer;
    final String email;
    final AccountProfile session;

    LoginSuccessCallback(TokenListener outer, String email, AccountProfile session) {
        this.outer = outer;
        this.email = email;
        this.session = session;
    }

    @Override
    public final void onSuccess() {
        ProfileRegisterTask nextTask = new ProfileRegisterTask(
                outer.host.session, new Handler(), email,
                session);
        nextTask.setListener(new OAuthFallbackCallback(this));
        nextTask.execute();
    }

    /**
     * The loading overlay is hidden before the error dialog so the login view accepts input again.
     */
    @Override
    public final void onError(
            ApiException.ApiErrorCode error) {
        outer.view.hideLoading();
        ErrorDialogFactory.create(
                outer.host.context, outer.host.session, error).show();
    }
}
