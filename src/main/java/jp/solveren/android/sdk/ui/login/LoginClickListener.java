/*
 * Reads the email and password fields at click time and hands both strings to the login view's
 * listener. LoginView is the condition passed to GuardedClickListener.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.GuardedClickListener;

final class LoginClickListener extends GuardedClickListener {
    final LoginView outer;

    LoginClickListener(LoginView outer, GuardedClickListener.ClickCondition listener) {
        super(listener);
        this.outer = outer;
    }

    @Override
    protected final void onClickAllowed() {
        if (outer.listener != null) {
            // The text is neither trimmed nor checked here; LoginTask.validateCredentials rejects
            // empty values later, in the listener.
            outer.listener.onLogin(outer.emailField.getText().toString(),
                                   outer.passwordField.getText().toString());
        }
    }
}
