/*
 * Receives LoginTask's result. On success it hands the session to the shared post-login OAuth view
 * and pushes that view; on failure it hides the login overlay and shows an error dialog for the
 * code. The chain of three outer references reaches LoginFlowView through LoginTaskCallback and
 * LoginViewListenerImpl.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LoginResultHandler
        implements LoginTask.LoginResultListener {
    final LoginTaskCallback outer;

    LoginResultHandler(LoginTaskCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void onLoginSuccess(String session) {
        // The session is set before the screen is added, and the login view's loading overlay is
        // not hidden on this path.
        outer.outer.outer.oauthView.setSession(session);
        outer.outer.outer.addScreen(outer.outer.outer.oauthView);
    }

    @Override
    public final void onLoginError(ApiException.ApiErrorCode errorCode) {
        outer.outer.outer.loginView.hideLoading();
        ErrorDialog.create(
                outer.outer.outer.context, outer.outer.outer.session,
                errorCode).show();
    }
}
