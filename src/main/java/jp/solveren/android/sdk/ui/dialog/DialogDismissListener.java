/*
 * When the dialog closes, clears the busy flag on the session state of the DialogImpl this
 * listener was built with, undoing the show listener.
 */
package jp.solveren.android.sdk.ui.dialog;

import android.content.DialogInterface;

/**
 * ダイアログが閉じたらセッションの処理中を解きます。
 */
final class DialogDismissListener implements DialogInterface.OnDismissListener {

    final DialogImpl impl;

    DialogDismissListener(final DialogImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        impl.sessionContext.getState().setBusy(false);
    }
}
