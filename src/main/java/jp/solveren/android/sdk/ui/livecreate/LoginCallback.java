/*
 * Continues a login after its action log task finishes. On success it starts LoginTask with the
 * stored credentials and routes the result to LoginSessionListener; on failure it hides the login
 * screen's loading state and shows an error dialog.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.login.LoginTask;

final class LoginCallback implements ActionLogTask.Callback {

    final LoginViewListener parent;

    final String userId;

    /**
     * The password is held in this object until the action log task calls back.
     */
    final String password;

    LoginCallback(LoginViewListener parent, String userId, String password) {
        this.parent = parent;
        this.userId = userId;
        this.password = password;
    }

    @Override
    public final void onSuccess() {
        // ログイン認証のタスクを開始する。
        LoginTask task = new LoginTask(
            parent.view.session,
            new Handler(),
            userId,
            password);
        task.setResultListener(new LoginSessionListener(this));
        task.execute();
    }

    @Override
    public final void onError(ApiException.ApiErrorCode errorCode) {
        // エラーを表示する。
        parent.view.loginView.hideLoading();
        ErrorDialog
            .create(
                parent.view.context,
                parent.view.session,
                errorCode)
            .show();
    }
}
