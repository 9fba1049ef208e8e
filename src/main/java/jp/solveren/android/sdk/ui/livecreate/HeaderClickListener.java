package jp.solveren.android.sdk.ui.livecreate;

import android.view.View;

import jp.solveren.android.sdk.ui.root.RootContainerView;

final class HeaderClickListener implements View.OnClickListener {
    final SdkLiveCreateHeader header;

    HeaderClickListener(SdkLiveCreateHeader header) {
        this.header = header;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is replaced by the header's root view. The click reaches the container
        // only when the root is a RootContainerView; otherwise it is ignored.
        view = this.header.getRootView();
        if ((view instanceof RootContainerView)) {
            ((RootContainerView) view).onHeaderClick(this.header);
        }
    }
}
