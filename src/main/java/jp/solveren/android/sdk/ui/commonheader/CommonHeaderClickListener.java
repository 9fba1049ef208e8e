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
        // In a PopupWindow the window's root is the platform's decor view, so the nearest
        // ViewHostListener above the header stands for the root.
        View rootView = this.header;
        while (rootView != null && !(rootView instanceof ViewHostListener)) {
            rootView = rootView.getParent() instanceof View ? (View) rootView.getParent() : null;
        }
        // The click is silently ignored unless the root view implements ViewHostListener.
        if (rootView instanceof ViewHostListener) {
            ((ViewHostListener) rootView).onHeaderClick(this.header);
        }
    }
}
