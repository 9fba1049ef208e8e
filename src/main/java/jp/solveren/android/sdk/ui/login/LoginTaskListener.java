/*
 * Finishes the login-view action log. On success it hides the overlay and marks the session's view
 * check CHECKED, so LiveSupportLoginCallback skips logging next time. On error it hides the
 * overlay and passes only GADGET_UPDATE_REQUIRED on to the listener; it takes no action for other
 * codes.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.state.ViewCheckState;
import jp.solveren.android.sdk.app.ActionLogTask;

final class LoginTaskListener implements ActionLogTask.Callback {

    final LoginView outer;

    LoginTaskListener(LoginView outer) {
        this.outer = outer;
    }

    @Override
    public final void onSuccess() {
        outer.hideLoading();
        outer.sdkSession.getState().setViewCheckState(
                ViewCheckState.CHECKED);
    }

    @Override
    public final void onError(
            ApiException.ApiErrorCode error) {
        outer.hideLoading();
        if (error == ApiException.ApiErrorCode.GADGET_UPDATE_REQUIRED) {
            outer.listener.onUpdateRequired();
        }
    }
}
