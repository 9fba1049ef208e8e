/*
 * Dialog button handler that asks the live creation form's listener for account info, passing
 * true; with no listener set, a click does nothing.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
    final LiveCreateFormView view;

    ConfirmClickListener(LiveCreateFormView view) {
        this.view = view;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (view.listener != null) {
            view.listener.onAccountInfoRequested(true);
        }
    }
}
