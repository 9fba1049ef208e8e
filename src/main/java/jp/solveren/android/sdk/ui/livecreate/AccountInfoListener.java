/*
 * Handles the account-info screen's actions for a LiveCreateView: logout clears the logged-in flag
 * and the create form, then shows a notice whose button hands off to LogoutClickListener; help and
 * about push the support and about screens onto the parent.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.ui.account.SdkAccountInfoView;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class AccountInfoListener implements SdkAccountInfoView.SdkAccountInfoViewListener {

    final LiveCreateView parent;

    AccountInfoListener(LiveCreateView parent) {
        this.parent = parent;
    }

    @Override
    public final void onLogout() {
        // The flag is cleared before the dialog appears, so it is already false even if the notice
        // is never tapped.
        GpuNameReporter.getInstance().setLoggedIn(false);
        parent.createForm.resetForm();
        // ログアウトの旨を表示する。
        DialogFactory
            .create(
                parent.context,
                parent.session,
                R.string.niconico_sdk_prefix_accountinfoview_logout_notice,
                new LogoutClickListener(this))
            .show();
    }

    @Override
    public final void onHelp() {
        parent.addScreen(parent.supportView);
    }

    @Override
    public final void onAboutNiconico() {
        parent.addScreen(parent.aboutView);
    }
}
