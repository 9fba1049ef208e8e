package jp.solveren.android.sdk.ui.commonheader;

import android.view.View;

import jp.solveren.android.sdk.ui.container.ViewHostListener;

final class CommonHeaderClickListener implements View.OnClickListener {

    final SdkCommonHeader header;

    CommonHeaderClickListener(SdkCommonHeader sdkCommonHeader) {
        this.header = sdkCommonHeader;
    }

    @Override
    public final void onClick(View view) {
        View rootView = this.header.getRootView();
        // The click is silently ignored unless the root view implements ViewHostListener.
        if (rootView instanceof ViewHostListener) {
            ((ViewHostListener) rootView).onHeaderClick(this.header);
        }
    }
}
