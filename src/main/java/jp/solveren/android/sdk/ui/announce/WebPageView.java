/*
 * A layout that combines a common header, a WebView and a loading view, where each subclass
 * supplies the page URL through buildUrl. The constructor inflates the layout and disables long
 * presses on the WebView. It then attaches a WebPageClient that toggles the loading view and gates
 * external links, loads the URL, and wires the header's close type and reload button. goBack lets
 * back navigation walk the WebView history first. When an animation ends with the view hidden, the
 * start page is reloaded and a history clear is requested, so the next display begins fresh.
 */
package jp.solveren.android.sdk.ui.announce;

import android.content.Context;
import android.view.LayoutInflater;
import android.webkit.WebView;
import android.widget.LinearLayout;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;
import jp.solveren.android.sdk.ui.navigation.BackNavigable;

/**
 * WebViewと共通ヘッダーView, Webページ読み込みに伴う待機UIを持つViewです
 */
public abstract class WebPageView extends LinearLayout implements BackNavigable {

    public WebView webView;
    private final SessionContext session;
    private final WebPageClient webViewClient;

    /**
     * WebPageViewを作成します
     * @param context Context
     * @param session SessionContext
     */
    public WebPageView(final Context context, final SessionContext session) {
        super(context);
        this.session = session;

        // レイアウトファイルを読み込む
        final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the layout to it and returns this view, so
        // the findViewById calls that follow search the inflated layout.
        final LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.niconico_sdk_prefix_announceview, this);

        // WebViewの初期化
        webView = (WebView) view.findViewById(R.id.niconico_sdk_prefix_announceview);
        webView.setOnLongClickListener(new LongClickBlocker(this));
        webView.setLongClickable(false);
        webView.setHapticFeedbackEnabled(false); //フィードバックは無効化しておく
        webViewClient = new WebPageClient(context, session, view.findViewById(R.id.niconico_sdk_prefix_loadingview));

        // WebViewにWebViewClientを設定 -> Loading UIの表示制御、外部リンクタップ時の確認ダイアログ表示
        webView.setWebViewClient(webViewClient);
        // ビューポート設定
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        // buildUrl is abstract and is called from the constructor, so a subclass override runs
        // before the subclass's own fields are initialized and should rely only on the session
        // argument.
        webView.loadUrl(buildUrl(session));

        final SdkCommonHeader sdkCommonContainerHeader = (SdkCommonHeader) view.findViewById(R.id.niconico_sdk_prefix_common_header);

        sdkCommonContainerHeader.setCancelButton(CommonHeader.CancelButtonType.CLOSE);

        // Reloadボタン処理追加
        sdkCommonContainerHeader.setReloadButtonOnClickListener(new ReloadClickListener(this));
    }

    /**
     * Webから取得するページURLを作成します
     * @param sessionContext SDK全体セッションコンテキスト
     * @return WebページのURL
     */
    protected abstract String buildUrl(SessionContext sessionContext);

    /**
     * 一つ前の履歴に戻ります
     * @return これ以上戻れる履歴が存在しない場合はfalse
     */
    @Override
    public final boolean goBack() {
        // Returns false when the WebView has no back entry, so the caller can handle the back
        // action itself.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Viewが非表示になった場合、最初のページを読み込み直し
     * 戻る履歴のクリアを要求します。
     */
    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();

        if (getVisibility() != VISIBLE) {
            webView.loadUrl(buildUrl(session));
            // The request only sets a flag that onPageFinished acts on, so after the reloaded
            // start page finishes it becomes the current entry with no history behind it.
            webViewClient.requestHistoryClear();
        }
    }
}
