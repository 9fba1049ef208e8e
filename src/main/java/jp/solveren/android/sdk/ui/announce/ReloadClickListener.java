/*
 * Reloads the WebView of the given WebPageView when the header's reload button is clicked; the
 * webView field is read on each click, so the reload goes to whatever WebView it holds at that
 * moment.
 */
package jp.solveren.android.sdk.ui.announce;

import android.view.View;

/**
 * Reloadボタン押下時に、Webページのリロードを行います
 */
final class ReloadClickListener implements View.OnClickListener {

    /**
     * 保持している外側のクラスの参照
     */
    final WebPageView announceView;


    /**
     * WebPageViewを設定します
     * @param announceView WebPageView
     */
    ReloadClickListener(final WebPageView announceView) {
        this.announceView = announceView;
    }

    @Override
    public void onClick(final View view) {
        announceView.webView.reload();
    }
}
