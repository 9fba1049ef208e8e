/*
 * Handles the LoginTask result: a successful login passes the returned session string to the OAuth
 * view and pushes that view, while an error hides login loading and shows a dialog.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.login.LoginTask;

final class LoginSessionListener implements LoginTask.LoginResultListener {

    final LoginCallback parent;

    LoginSessionListener(LoginCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onLoginSuccess(String userSession) {
        // OAuthViewを表示する。
        parent.parent.view.oauthView.setSession(userSession);
        // The session is set before the screen is added so the view has it when shown.
        parent.parent.view.addScreen(parent.parent.view.oauthView);
    }

    @Override
    public final void onLoginError(ApiException.ApiErrorCode errorCode) {
        // エラーを表示する。
        parent.parent.view.loginView.hideLoading();
        ErrorDialog
            .create(
                parent.parent.view.context,
                parent.parent.view.session,
                errorCode)
            .show();
    }
}
