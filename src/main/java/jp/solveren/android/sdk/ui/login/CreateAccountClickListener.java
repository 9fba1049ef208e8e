/*
 * Forwards a create-account button click to the login view's listener. The LoginView itself is
 * passed to GuardedClickListener as the click condition.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.GuardedClickListener;

final class CreateAccountClickListener extends GuardedClickListener {
    final LoginView outer;

    CreateAccountClickListener(LoginView outer, GuardedClickListener.ClickCondition listener) {
        super(listener);
        this.outer = outer;
    }

    @Override
    protected final void onClickAllowed() {
        // While no listener is set, the click is dropped silently.
        if (outer.listener != null) {
            outer.listener.onCreateAccount();
        }
    }
}
