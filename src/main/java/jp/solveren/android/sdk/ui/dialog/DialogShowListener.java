/*
 * When the dialog appears, sets the busy flag on the session state of its DialogImpl; the flag
 * stays set until the dismiss listener clears it.
 */
package jp.solveren.android.sdk.ui.dialog;

import android.content.DialogInterface;

/**
 * ダイアログ表示中はセッションを処理中にし、条件付きクリックを止めます。
 */
final class DialogShowListener implements DialogInterface.OnShowListener {

    final DialogImpl impl;

    DialogShowListener(final DialogImpl impl) {
        this.impl = impl;
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        impl.sessionContext.getState().setBusy(true);
    }
}
