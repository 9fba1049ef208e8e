/*
 * Dialog button handler for the update-required error raised by LoginViewListener; any button id
 * leads to the owning view's showErrorView.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

    final LoginViewListener parent;

    DismissClickListener(LoginViewListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {
        parent.view.showErrorView();
    }
}
