/*
 * Settings button of the live-info error dialog; opens the account screen with cancelling turned
 * off, as LiveCreateViewListener does for an account request after an error.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.DialogInterface;

final class SettingClickListener implements DialogInterface.OnClickListener {

    final LiveCreateTaskListener parent;

    SettingClickListener(LiveCreateTaskListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id) {

        // ユーザ設定画面を開く。
        parent.parent.accountInfoView.setCancelable(false);
        parent.parent.addScreen(parent.parent.accountInfoView);
    }
}
