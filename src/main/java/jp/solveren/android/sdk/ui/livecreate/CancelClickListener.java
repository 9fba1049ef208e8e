/*
 * Dialog button handler that, whichever button was pressed, hides the loading indicator of the
 * create form reached through the owning listener's parent.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final LiveCreateTaskListener owner;

    CancelClickListener(LiveCreateTaskListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        owner.parent.createForm.hideLoading();
    }
}
