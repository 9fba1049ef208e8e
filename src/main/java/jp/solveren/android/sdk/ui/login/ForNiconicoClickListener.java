/*
 * Forwards a click on the about box to onForNiconico of the login view's listener. The LoginView
 * is passed as the click condition.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.GuardedClickListener;

final class ForNiconicoClickListener extends GuardedClickListener {
    final LoginView outer;

    ForNiconicoClickListener(LoginView outer, GuardedClickListener.ClickCondition listener) {
        super(listener);
        this.outer = outer;
    }

    @Override
    protected final void onClickAllowed() {
        // Without a listener the click is dropped.
        if (outer.listener != null) {
            outer.listener.onForNiconico();
        }
    }
}
