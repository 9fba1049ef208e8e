/*
 * Shows a prebuilt dialog when the common header's cancel button is pressed, instead of leaving
 * the screen directly. PostLoginOAuthView hands in the same dialog it gives to the web view's
 * retry path, so cancelling and retrying lead to one confirmation.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.dialog.DialogBuilders;

final class CancelButtonListener
        implements CommonHeader.OnCancelListener {

    final PostLoginOAuthView outer;
    final DialogBuilders.DialogShowable dialog;

    CancelButtonListener(PostLoginOAuthView outer, DialogBuilders.DialogShowable dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel() {
        dialog.show();
    }
}
