package jp.solveren.android.sdk.ui.livecreate;

import android.view.View;

import jp.solveren.android.sdk.ui.container.ViewHostListener;

final class HeaderClickListener implements View.OnClickListener {
    final SdkLiveCreateHeader header;

    HeaderClickListener(SdkLiveCreateHeader header) {
        this.header = header;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is replaced by the header's root view. The click reaches the container
        // only when the root is a ViewHostListener; otherwise it is ignored.
        view = this.header;
        while (view != null && !(view instanceof ViewHostListener)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if ((view instanceof ViewHostListener)) {
            ((ViewHostListener) view).onHeaderClick(this.header);
        }
    }
}
