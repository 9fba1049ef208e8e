/*
 * Reports the close of the live-support validation dialog to the login view's listener, the same
 * call that ErrorDialogListener makes for the message dialog. The index of the pressed button is
 * not checked.
 */
package jp.solveren.android.sdk.ui.login;

import android.content.DialogInterface;

final class ValidationErrorDialogListener implements
        DialogInterface.OnClickListener {
    final LiveSupportLoginCallback outer;

    ValidationErrorDialogListener(LiveSupportLoginCallback outer) {
        this.outer = outer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        outer.outer.listener.onValidationDismissed();
    }
}
