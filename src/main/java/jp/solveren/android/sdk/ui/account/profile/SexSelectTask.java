/*
 * Toggle handler for one of two sex buttons. On an allowed click it records its Sex on
 * ProfileEditView and restyles the pair: the clicked button gets black text on the selected-toggle
 * colour, and the other gets gray text on a transparent background.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.widget.Button;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.ui.GuardedClickListener;

final class SexSelectTask extends GuardedClickListener {

    final ProfileEditView profileEditView;
    final UserProfile.Sex sex;
    final Button selectedButton;
    final Button otherButton;

    SexSelectTask(ProfileEditView profileEditView, GuardedClickListener.ClickCondition clickCondition,
            UserProfile.Sex sex, Button selectedButton, Button otherButton) {
        super(clickCondition);
        this.profileEditView = profileEditView;
        this.sex = sex;
        this.selectedButton = selectedButton;
        this.otherButton = otherButton;
    }

    @Override
    protected final void onClickAllowed() {
        // Each button needs its own task with the roles swapped, since this task styles only
        // selectedButton as chosen.
        this.profileEditView.sex = this.sex;
        this.selectedButton.setTextColor(this.profileEditView.getResources().getColor(R.color.niconico_sdk_prefix_black));
        this.selectedButton.setBackgroundColor(this.profileEditView.getResources().getColor(R.color.niconico_sdk_prefix_selected_toggle));
        // otherButton is reset whatever its earlier state, so repeated clicks on one button leave
        // the same look.
        this.otherButton.setTextColor(this.profileEditView.getResources().getColor(R.color.niconico_sdk_prefix_gray));
        this.otherButton.setBackgroundColor(this.profileEditView.getResources().getColor(R.color.niconico_sdk_prefix_transparent));
    }
}
