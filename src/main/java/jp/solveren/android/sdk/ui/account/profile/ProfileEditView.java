/*
 * Collects sex, birthday, country and prefecture for a new account into package-private fields
 * that the helper click handlers, each given this view, can reach. Every control's handler is
 * built with this view as its click condition, so clicks are refused during a screen animation,
 * while the session is busy, or while the loading overlay is shown. Country starts as Japan, and
 * updateCountry keeps the prefecture field and button consistent with it. The cancel button and
 * the header's cancel both open one shared confirmation, whose OK calls the listener's onRetry.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Calendar;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;
import jp.solveren.android.sdk.ui.dialog.DialogBuilders;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

/**
 * アカウント作成のプロフィール(性別、生年月日、国、都道府県)入力画面です。都道府県は国が日本のときだけ選べます。
 */
public final class ProfileEditView extends LinearLayout implements GuardedClickListener.ClickCondition {

    private final SessionContext session;
    private final View loadingView;
    /**
     * Set and cleared by the view's own animation callbacks and read by check().
     */
    private boolean animating;

    /**
     * Package-private, unlike session and loadingView, so handlers in this package that receive
     * this view can use these fields.
     */
    Listener profileListener;
    /**
     * Null until a sex button is tapped.
     */
    UserProfile.Sex sex;
    /**
     * Null until a date is set; until then the picker opens on 1 January 1990.
     */
    Calendar birthday;
    UserProfile.Country country = UserProfile.Country.JAPAN;
    /**
     * Kept only while the country is Japan; updateCountry sets it to null for any other country.
     */
    UserProfile.Prefecture prefecture;

    public ProfileEditView(final Context context, final SessionContext session, final String mailAddress,
            final String password, final String userSession) {
        super(context);
        this.session = session;
        inflate(context, R.layout.niconico_sdk_prefix_accountcreateprofileview, this);
        loadingView = findViewById(R.id.niconico_sdk_prefix_loadingview);
        ((TextView) findViewById(R.id.niconico_sdk_prefix_accountcreateprofileview_mail_address)).setText(mailAddress);

        final Button male = (Button) findViewById(R.id.niconico_sdk_prefix_accountcreateview_sex_male);
        final Button female = (Button) findViewById(R.id.niconico_sdk_prefix_accountcreateview_sex_female);
        // Each handler receives the tapped button first and the other button second, so the two
        // calls pass them in swapped order.
        male.setOnClickListener(new SexSelectTask(this, this, UserProfile.Sex.MALE, male, female));
        female.setOnClickListener(new SexSelectTask(this, this, UserProfile.Sex.FEMALE, female, male));

        final TextView birthdayView = (TextView) findViewById(R.id.niconico_sdk_prefix_accountcreateview_date_of_birth);
        birthdayView.setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                // Calendar.Builder months are zero-based, so 0 here is January.
                final Calendar shown = birthday != null ? birthday : new Calendar.Builder().setDate(1990, 0, 1).build();
                new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(final DatePicker picker, final int year, final int month, final int day) {
                        // The picker's month is zero-based like the builder's, so it goes in
                        // unchanged, while the label adds one. Picking 5 March 2000 gives month 2
                        // and shows 2000, 3, 5 in the date format.
                        birthday = new Calendar.Builder().setDate(year, month, day).build();
                        birthdayView.setText(context.getString(R.string.niconico_sdk_prefix_accountcreateprofileview_date_format,
                                year, month + 1, day));
                    }
                }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        final Button countryButton = (Button) findViewById(R.id.niconico_sdk_prefix_accountcreateview_country);
        final Button prefectureButton = (Button) findViewById(R.id.niconico_sdk_prefix_accountcreateview_prefecture);
        // The country handler gets every Country value as its list and as its adapter items, and
        // receives both buttons.
        countryButton.setOnClickListener(new PrefectureDialogTask(this, this, Arrays.asList(UserProfile.Country.values()),
                session, context, new ArrayAdapter<UserProfile.Country>(context,
                        R.layout.niconico_sdk_prefix_spinner_dropdown_item, UserProfile.Country.values()),
                countryButton, prefectureButton));
        prefectureButton.setOnClickListener(new PrefectureSelectTask(this, this, session, context, prefectureButton));
        // Applies the initial Japan, so the country label is set and the prefecture button starts
        // visible.
        updateCountry(country, countryButton, prefectureButton);

        findViewById(R.id.niconico_sdk_prefix_accountcreateview_register_profile_button)
                .setOnClickListener(new SaveProfileTask(this, this, context, session, userSession));

        // Leaving the profile asks first; OK goes back to the login screen.
        final DialogBuilders.DialogCancelStep confirm = DialogFactory.create(context, session,
                R.string.niconico_sdk_prefix_accountcreateview_account_auth_notice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        if (profileListener != null) {
                            profileListener.onRetry();
                        }
                    }
                }).setCancelListener(null);
        // One confirmation step object serves both the cancel button and the header's cancel
        // listener.
        findViewById(R.id.niconico_sdk_prefix_accountcreateview_cancel_button).setOnClickListener(new DialogRunTask(this, this, confirm));
        final SdkCommonHeader header = (SdkCommonHeader) findViewById(R.id.niconico_sdk_prefix_common_header);
        header.setCancelButton(CommonHeader.CancelButtonType.CANCEL);
        // A header with a cancel listener runs it on a back tap instead of the default back
        // navigation.
        header.setOnCancelListener(new DialogActionCallback(this, confirm));
    }

    public void setSdkAccountCreateProfileViewListener(final Listener listener) {
        this.profileListener = listener;
    }

    public void showLoading() {
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    @Override
    public boolean check() {
        // All three conditions must hold, so showLoading alone is enough to block every control.
        return !animating && !session.getState().isBusy() && loadingView.getVisibility() == GONE;
    }

    /**
     * Shows the chosen country; the prefecture selector is shown only for Japan, and a prefecture
     * chosen before is dropped elsewhere.
     */
    void updateCountry(final UserProfile.Country country, final Button primary, final Button secondary) {
        // For Japan the earlier prefecture and the prefecture button text are kept as they are.
        primary.setText(country.toString());
        if (country != UserProfile.Country.JAPAN) {
            prefecture = null;
            secondary.setText(R.string.niconico_sdk_prefix_accountcreateprofileview_selector_default_text);
        }
        // Any country other than Japan removes the prefecture selector from the layout.
        secondary.setVisibility(country == UserProfile.Country.JAPAN ? VISIBLE : GONE);
    }

    AlertDialog.Builder createListDialogBuilder(final Context context, final int selectedIndex) {
        return new ListDialogBuilder(this, context, selectedIndex);
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    /**
     * プロフィール入力画面のリスナーです。
     */
    public interface Listener {
        /** 入力をやめてログイン画面へ戻る */
        void onRetry();

        /** プロフィールが揃い、登録する */
        void onProfileSubmit(String userSession, UserProfile profile);
    }
}
