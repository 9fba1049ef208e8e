/*
 * Forwards any button of the need-login dialog to the host's onLoginRequired, and does nothing
 * when no listener is set.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class NeedLoginDialogListener implements DialogInterface.OnClickListener {
    final LiveCreateFormView owner;

    NeedLoginDialogListener(final LiveCreateFormView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (owner.listener != null) {
            owner.listener.onLoginRequired();
        }
    }
}
