/*
 * Drives the loading indicator and the navigation rules for a WebView: onPageStarted shows the
 * loading view and onPageFinished hides it. Navigation stays inside the WebView only for the host
 * solveren.jp and hosts ending in .solveren.jp. Any other URL is blocked, and a dialog asks the
 * user whether to open it externally through ExternalLinkListener. A flag lets the owner ask for
 * the back history to be cleared once the next page finishes loading.
 */
package jp.solveren.android.sdk.ui.announce;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

/**
 * WebViewのWebPageClientを実装します
 */
public class WebPageClient extends WebViewClient {

    final Context context;
    private final SessionContext session;
    /**
     * Starts true so the history is cleared after the first page load, which leaves goBack nothing
     * to return to before the initial page.
     */
    private boolean needsHistoryClear = true;
    private final View loadingView;

    /**
     * インスタンスを作成します
     * @param context Context
     * @param session SDK全体セッションコンテキスト
     * @param loadingView ローディング中に表示されるViewのインスタンス
     */
    public WebPageClient(final Context context, final SessionContext session, final View loadingView) {
        this.context = context;
        this.session = session;
        this.loadingView = loadingView;
    }

    /**
     * 履歴のクリアをリクエストします
     * 実際にクリアされるのは次のページ読み込み完了時です
     */
    public final void requestHistoryClear() {
        needsHistoryClear = true;
    }

    @Override
    public void onPageFinished(final WebView view, final String url) {
        loadingView.setVisibility(View.GONE);

        if (needsHistoryClear) {
            // Clearing after the page finishes leaves the newly loaded page as the current entry
            // with nothing behind it; the flag is then reset so later loads keep their history.
            view.clearHistory();
            needsHistoryClear = false;
        }
    }

    @Override
    public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        if (url != null) {
            if (isSolverenHost(url)) {
                return false;
            }
            // 外部リンクのとき、ユーザーにブラウザを起動するか確認する
            DialogFactory.create(context, session, R.string.niconico_sdk_prefix_open_external_browser, new ExternalLinkListener(this, url))
                    .setCancelListener(null)
                    .show();
        }
        // Returning true cancels the load in this WebView for every non-matching URL, a null URL
        // included; an external URL is opened only if the user confirms the dialog.
        return true;
    }

    private static boolean isSolverenHost(final String url) {
        final String host = Uri.parse(url).getHost();
        if (host == null) {
            return false;
        }
        final String lowerHost = host.toLowerCase(Locale.US);
        // Matching the exact domain or a dot-prefixed suffix accepts a.solveren.jp but rejects
        // notsolveren.jp; lowercasing with Locale.US keeps the comparison independent of the
        // device locale, and a URL with no host is rejected above.
        return lowerHost.equals("solveren.jp") || lowerHost.endsWith(".solveren.jp");
    }

}
