/*
 * Handles the login screen inside LiveCreateView. A login first validates the credentials locally,
 * then shows loading and sends a login action log, with LoginCallback carrying the credentials
 * into the actual login; account creation, help and about push their screens, and an update
 * requirement shows a fixed error dialog whose button leads to showErrorView.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.backend.api.log.LoginActionLog;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.login.LoginTask;
import jp.solveren.android.sdk.ui.login.LoginView;

final class LoginViewListener implements LoginView.LoginViewListener {

    final LiveCreateView view;

    LoginViewListener(LiveCreateView view) {
        this.view = view;
    }

    @Override
    public final void onCreateAccount() {
        // Inputs are cleared before the screen is shown, so earlier entries do not reappear.
        view.accountCreateView.clearInputs();
        view.addScreen(view.accountCreateView);
    }

    @Override
    public final void onLogin(String mailAddress, String password) {
        // 入力されたログイン情報を検証する。
        try {
            // Rejected input throws EmptyCredentialsException, caught below; the dialog uses that
            // exception's error code and the method returns before any loading or network work.
            LoginTask.validateCredentials(mailAddress, password);
        } catch (LoginTask.EmptyCredentialsException e) {
            // 不正な場合はエラーを表示する。
            ErrorDialog
                .create(view.context, view.session, e.getErrorCode())
                .show();
            return;
        }
        view.loginView.showLoading();

        ActionLogTask tokenTask = new ActionLogTask(
            view.context,
            view.session,
            new LoginActionLog(LoginActionLog.Type.LOGIN),
            new Handler());
        tokenTask.setCallback(new LoginCallback(this, mailAddress, password));
        tokenTask.execute();
    }

    @Override
    public final void onHelp() {
        view.addScreen(view.supportView);
    }

    @Override
    public final void onForNiconico() {
        view.addScreen(view.aboutView);
    }

    @Override
    public final void onValidationDismissed() {
        view.showErrorView();
    }

    @Override
    public final void onUpdateRequired() {
        ErrorDialog
            .create(
                view.context,
                view.session,
                ApiException.ApiErrorCode.GADGET_UPDATE_REQUIRED,
                new DismissClickListener(this))
            .show();
    }
}
