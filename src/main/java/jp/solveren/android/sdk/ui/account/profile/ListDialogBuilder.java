/*
 * AlertDialog builder for the profile list dialogs that, on create, keeps the list's scrollbar
 * visible and attaches a ListFocusListener that centres the selected row.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.ListView;

final class ListDialogBuilder extends AlertDialog.Builder {

    final ProfileEditView profileEditView;
    /**
     * Row to centre on focus; PrefectureDialogTask passes an indexOf result, which is -1 when the
     * current country is absent.
     */
    final int selectedIndex;

    ListDialogBuilder(ProfileEditView profileEditView, Context context, int selectedIndex) {
        super(context);
        this.profileEditView = profileEditView;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final AlertDialog create() {
        AlertDialog dialog = super.create();
        ListView listView = dialog.getListView();
        listView.setScrollbarFadingEnabled(false);
        // Passes the builder itself so the listener reads selectedIndex when focus arrives.
        listView.setOnFocusChangeListener(new ListFocusListener(this, listView));
        return dialog;
    }
}
