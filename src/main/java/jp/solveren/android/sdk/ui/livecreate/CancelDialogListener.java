/*
 * Dialog button handler that tells the form's listener to close the form.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    private final LiveCreateFormView view;

    CancelDialogListener(final LiveCreateFormView view) {
        this.view = view;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The form listener may be unset, and then this click does nothing here.
        if (view.listener != null) {
            view.listener.onClose();
        }
    }
}
