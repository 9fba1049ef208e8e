/*
 * Handles the close of the live-support message dialog by telling the login view's listener that
 * validation was dismissed. It reaches the listener through LiveSupportLoginCallback's LoginView
 * reference.
 */
package jp.solveren.android.sdk.ui.login;

import android.content.DialogInterface;

final class ErrorDialogListener implements DialogInterface.OnClickListener {
    final LiveSupportLoginCallback outer;

    ErrorDialogListener(LiveSupportLoginCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        outer.outer.listener.onValidationDismissed();
    }
}
