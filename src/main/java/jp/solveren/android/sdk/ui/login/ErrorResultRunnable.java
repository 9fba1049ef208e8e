/*
 * Carries a login error code from LoginTask's background work to the handler's thread, where it
 * calls the task's result listener with that code.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.core.common.ApiException;

final class ErrorResultRunnable implements Runnable {
    final LoginTask outer;
    final ApiException.ApiErrorCode error;

    ErrorResultRunnable(LoginTask outer, ApiException.ApiErrorCode error) {
        this.outer = outer;
        this.error = error;
    }

    @Override
    public final void run() {
        // The listener was checked for null before this was posted, and it is read again here.
        outer.listener.onLoginError(error);
    }

}
