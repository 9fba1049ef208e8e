/*
 * Handles a click on the client-ID mismatch dialog: any button asks the form's listener to reset,
 * reaching it through the callback's owner form.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class ClientIdMismatchDialogListener implements DialogInterface.OnClickListener {
    final LiveDetailCallback parent;

    ClientIdMismatchDialogListener(final LiveDetailCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        parent.owner.listener.onReset();
    }
}
