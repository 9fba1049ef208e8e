/*
 * Validates the sex, birthday and prefecture fields collected on ProfileEditView. If they pass, it
 * builds a UserProfile and hands it, with the user session string, to the view's profileListener.
 * Otherwise it shows an error dialog for the first missing field.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.content.Context;

import java.util.Calendar;

import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class SaveProfileTask extends GuardedClickListener {

    final ProfileEditView profileEditView;
    final Context context;
    final SessionContext sessionContext;
    final String userSession;

    SaveProfileTask(ProfileEditView profileEditView, GuardedClickListener.ClickCondition clickCondition,
            Context context, SessionContext sessionContext, String userSession) {
        super(clickCondition);
        this.profileEditView = profileEditView;
        this.context = context;
        this.sessionContext = sessionContext;
        this.userSession = userSession;
    }

    @Override
    protected final void onClickAllowed() {
        // With no profileListener set, the click does nothing: no validation and no error dialog.
        if (this.profileEditView.profileListener != null) {
            ApiException.ApiErrorCode errorCode = null;
            // Checks run in the order sex, birthday, prefecture and stop at the first gap, so one
            // click reports at most one error.
            if (this.profileEditView.sex == null) {
                errorCode = ApiException.ApiErrorCode.ACCOUNT_PROFILE_EMPTY_SEX;
            }
            else if (this.profileEditView.birthday == null) {
                errorCode = ApiException.ApiErrorCode.ACCOUNT_PROFILE_EMPTY_BIRTHDAY;
            }
            else if (this.profileEditView.country == UserProfile.Country.JAPAN) {
                if (this.profileEditView.prefecture == null) {
                    errorCode = ApiException.ApiErrorCode.ACCOUNT_PROFILE_EMPTY_PREFECTURE;
                }
            }
            // errorCode stays null exactly when every required field for the chosen country is
            // present.
            if (errorCode != null) {
                ErrorDialog.create(this.context, this.sessionContext, errorCode, null).show();
            }
            else {
                // MONTH counts from 0, hence the +1 (March, 2, is sent as 3).
                this.profileEditView.profileListener.onProfileSubmit(this.userSession, new UserProfile(
                        this.profileEditView.sex, this.profileEditView.birthday.get(Calendar.YEAR),
                        this.profileEditView.birthday.get(Calendar.MONTH) + 1, this.profileEditView.birthday.get(Calendar.DAY_OF_MONTH),
                        this.profileEditView.country, this.profileEditView.prefecture));
            }
        }
    }
}
