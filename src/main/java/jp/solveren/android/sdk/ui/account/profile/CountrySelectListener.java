/*
 * Applies a tap in the country list dialog to the ProfileEditView that PrefectureDialogTask holds,
 * then closes the dialog.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.content.DialogInterface;

import jp.solveren.android.sdk.core.model.account.profile.UserProfile;

final class CountrySelectListener implements DialogInterface.OnClickListener {

    final PrefectureDialogTask task;

    CountrySelectListener(PrefectureDialogTask prefectureDialogTask) {
        this.task = prefectureDialogTask;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is used as an index into Country.values(), so the dialog's rows must follow the
        // enum's declaration order.
        this.task.profileEditView.country = UserProfile.Country.values()[which];
        // Passes the task's two buttons so updateCountry can refresh the country display.
        this.task.profileEditView.updateCountry(this.task.profileEditView.country, this.task.primaryButton,
                this.task.secondaryButton);
        dialog.dismiss();
    }
}
