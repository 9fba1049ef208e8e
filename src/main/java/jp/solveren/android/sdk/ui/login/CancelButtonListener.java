package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.commonheader.CommonHeaderOptions;
import jp.solveren.android.sdk.ui.dialog.base.SdkDialog;

/**
 * Cancel does not leave the screen directly; it shows the same confirmation dialog as retry.
 */
final class CancelButtonListener
        implements CommonHeaderOptions.OnCancelListener {

    final PostLoginOAuthView outer;
    final SdkDialog dialog;

    CancelButtonListener(PostLoginOAuthView outer, SdkDialog dialog) {
        this.outer = outer;
        this.dialog = dialog;
    }

    @Override
    public final void onCancel() {
        dialog.show();
    }
}
