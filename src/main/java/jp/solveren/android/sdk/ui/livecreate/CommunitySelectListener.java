/*
 * Handles a tap in the community list by recording the tapped community on the detail view,
 * showing its name and icon, and then closing the picker dialog.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.view.View;
import android.widget.AdapterView;

import jp.solveren.android.sdk.core.api.live.community.Community;

final class CommunitySelectListener implements AdapterView.OnItemClickListener {
    final SdkLiveDetailView view;

    CommunitySelectListener(SdkLiveDetailView view) {
        this.view = view;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View itemView, int position, long id) {
        // The adapter item is cast to Community and stored first, because the next two lines read
        // it back from the view's field.
        this.view.currentCommunity = ((Community) adapterView.getItemAtPosition(position));
        this.view.communityNameView.setText(this.view.currentCommunity.getName());
        this.view.setupCommunityIcon(this.view.currentCommunity.getIconUrl());
        this.view.communityDialog.dismiss();
    }
}
