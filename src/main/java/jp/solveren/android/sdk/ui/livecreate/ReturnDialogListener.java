/*
 * Dialog button handler that closes the live-creation form through its listener, with no null
 * check.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class ReturnDialogListener implements DialogInterface.OnClickListener {

    private final LiveCreateFormView view;

    ReturnDialogListener(final LiveCreateFormView view) {
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        view.listener.onClose();
    }
}
