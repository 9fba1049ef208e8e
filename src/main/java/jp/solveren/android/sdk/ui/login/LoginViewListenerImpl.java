/*
 * Maps each login-view event to a step in LoginFlowView: opening the account-creation, help or
 * about screens, starting a login, and handling dialog dismissals. A login goes through three
 * stages in order: credential validation, an action log of type LOGIN, and then LoginTask through
 * LoginTaskCallback.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.backend.api.log.LoginActionLog;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LoginViewListenerImpl implements LoginView.LoginViewListener {
    final LoginFlowView outer;

    LoginViewListenerImpl(LoginFlowView outer) {
        this.outer = outer;
    }

    @Override
    public final void onCreateAccount() {
        // The fields are cleared before the screen is shown, so input from a previous attempt does
        // not remain.
        outer.accountCreateView.clearInputs();
        outer.addScreen(outer.accountCreateView);
    }

    @Override
    public final void onLogin(String emailOrPhoneNumber, String password) {
        try {
            // Rejecting empty input here skips both the overlay and the action log.
            LoginTask.validateCredentials(
                    emailOrPhoneNumber, password);
        } catch (LoginTask.EmptyCredentialsException exception) {
            ErrorDialog.create(
                    outer.context, outer.session,
                    exception.getErrorCode()).show();
            return;
        }

        // Error paths hide the overlay, while the success path pushes the OAuth screen without
        // hiding it.
        outer.loginView.showLoading();

        ActionLogTask task = new ActionLogTask(
                outer.context, outer.session,
                new LoginActionLog(LoginActionLog.Type.LOGIN),
                new Handler());
        task.setCallback(new LoginTaskCallback(this, emailOrPhoneNumber,
                password));
        task.execute();
    }

    @Override
    public final void onHelp() {
        outer.addScreen(outer.supportView);
    }

    @Override
    public final void onForNiconico() {
        outer.addScreen(outer.aboutView);
    }

    @Override
    public final void onValidationDismissed() {
        // This is the same call that LoginFlowView.onBackPressed makes.
        outer.showErrorView();
    }

    @Override
    public final void onUpdateRequired() {
        // Dismissing the dialog goes to a DismissClickListener that holds this object.
        ErrorDialog.create(
                outer.context, outer.session,
                ApiException.ApiErrorCode.GADGET_UPDATE_REQUIRED,
                new DismissClickListener(this)).show();
    }
}
