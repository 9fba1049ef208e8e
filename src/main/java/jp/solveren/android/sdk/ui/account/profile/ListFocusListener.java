/*
 * Centres the dialog list's selected row when the list gains focus, assuming every row is as tall
 * as row 0.
 */
package jp.solveren.android.sdk.ui.account.profile;

import android.view.View;
import android.widget.ListView;

final class ListFocusListener implements View.OnFocusChangeListener {

    final ListDialogBuilder builder;
    final ListView listView;

    ListFocusListener(ListDialogBuilder listDialogBuilder, ListView listView) {
        this.builder = listDialogBuilder;
        this.listView = listView;
    }

    @Override
    public final void onFocusChange(View view, boolean focusGained) {
        if (focusGained) {
            // Scroll so that the selected row sits in the middle of the list
            View convertView = this.listView.getAdapter().getView(0, null, this.listView);
            // UNSPECIFIED specs let the freshly created row report its natural height, since it
            // has not been laid out.
            convertView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Offset is half the list height minus half a row: a 600 px list with 80 px rows puts
            // the selected row's top at 300 - 40 = 260.
            this.listView.setSelectionFromTop(this.builder.selectedIndex,
                    (this.listView.getHeight() / 2) - (convertView.getMeasuredHeight() / 2));
        }
    }
}
