/*
 * Applies a tap in the prefecture list dialog: stores the matching Prefecture on ProfileEditView,
 * shows its name in black and dismisses.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.content.DialogInterface;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;

final class PrefectureSelectListener implements DialogInterface.OnClickListener {

    final PrefectureSelectTask task;

    PrefectureSelectListener(PrefectureSelectTask prefectureSelectTask) {
        this.task = prefectureSelectTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.task.profileEditView.prefecture = UserProfile.Prefecture.values()[which];
        // The same index picks both the enum value and the display name, so the string array must
        // list prefectures in the enum's order.
        this.task.prefectureView.setText(this.task.profileEditView.getResources().getStringArray(
                R.array.niconico_sdk_prefix_prefectures)[which]);
        this.task.prefectureView.setTextColor(this.task.profileEditView.getResources().getColor(
                R.color.niconico_sdk_prefix_black));
        dialog.dismiss();
    }
}
