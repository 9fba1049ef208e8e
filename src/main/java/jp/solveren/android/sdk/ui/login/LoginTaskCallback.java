/*
 * Continues a login once its LOGIN action log has finished. On success it starts LoginTask with
 * the captured email and password and sends the outcome to LoginResultHandler. On failure the
 * login stops here: the loading overlay is hidden and the error is shown.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LoginTaskCallback implements ActionLogTask.Callback {

    final LoginViewListenerImpl outer;
    final String email;
    final String password;

    LoginTaskCallback(LoginViewListenerImpl outer,
            String email, String password) {
        this.outer = outer;
        this.email = email;
        this.password = password;
    }

    @Override
    public final void onSuccess() {
        // The Handler is created on the thread that runs onSuccess, and LoginTask posts its result
        // to that handler.
        LoginTask loginTask = new LoginTask(
                outer.outer.session, new Handler(), email, password);
        loginTask.setResultListener(new LoginResultHandler(this));
        loginTask.execute();
    }

    @Override
    public final void onError(ApiException.ApiErrorCode error) {
        outer.outer.loginView.hideLoading();
        ErrorDialog.create(
                outer.outer.context, outer.outer.session, error).show();
    }
}
