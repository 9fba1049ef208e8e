/*
 * Handles the button of the logout notice: it clears the login inputs, shows the login screen and
 * then removes the account screen from the view animator.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class LogoutClickListener implements DialogInterface.OnClickListener {

    final AccountInfoListener parent;

    LogoutClickListener(AccountInfoListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        // ログイン画面に遷移する。
        parent.parent.loginView.clearInputs();
        parent.parent.addScreen(parent.parent.loginView);
        parent.parent.viewAnimator.removeView(parent.parent.accountInfoView);
    }
}
