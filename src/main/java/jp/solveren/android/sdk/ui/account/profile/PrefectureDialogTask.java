/*
 * Guarded click handler that opens a cancelable single-choice dialog of countries with the
 * ProfileEditView's current country preselected. The dialog comes from
 * ProfileEditView.createListDialogBuilder and is shown through DialogFactory.wrap.
 * CountrySelectListener applies the tapped row, reading this task's view and buttons.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Button;

import java.util.List;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class PrefectureDialogTask extends GuardedClickListener {

    final ProfileEditView profileEditView;
    /**
     * Order must match the adapter rows and Country.values(), because CountrySelectListener maps
     * the tapped position back through Country.values().
     */
    final List countries;
    final SessionContext sessionContext;
    final Context context;
    final ArrayAdapter adapter;
    final Button primaryButton;
    final Button secondaryButton;

    PrefectureDialogTask(ProfileEditView profileEditView, GuardedClickListener.ClickCondition clickCondition,
            List countries, SessionContext sessionContext, Context context, ArrayAdapter adapter, Button primaryButton,
            Button secondaryButton) {
        super(clickCondition);
        this.profileEditView = profileEditView;
        this.countries = countries;
        this.sessionContext = sessionContext;
        this.context = context;
        this.adapter = adapter;
        this.primaryButton = primaryButton;
        this.secondaryButton = secondaryButton;
    }

    @Override
    protected final void onClickAllowed() {
        // indexOf returns -1 for a null or absent country, which setSingleChoiceItems treats as no
        // checked row.
        int selectedIndex = this.countries.indexOf(this.profileEditView.country);
        // wrap hands the builder to DialogImpl, which makes it non-cancelable; setCancelable()
        // turns back and outside taps on again.
        DialogFactory.wrap(this.sessionContext, this.profileEditView.createListDialogBuilder(this.context, selectedIndex)
                .setSingleChoiceItems(this.adapter, selectedIndex, new CountrySelectListener(this))).setCancelable().show();
    }
}
