/*
 * Opens the detail view's community picker dialog on click, ignoring which view was clicked.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.view.View;

final class ShowDialogClickListener implements View.OnClickListener {
    final SdkLiveDetailView view;

    ShowDialogClickListener(SdkLiveDetailView view) {
        this.view = view;
    }

    @Override
    public final void onClick(View clickedView) {
        this.view.communityDialog.show();
    }
}
