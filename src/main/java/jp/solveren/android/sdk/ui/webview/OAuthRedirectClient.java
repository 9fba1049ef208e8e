/*
 * A web view client that catches navigation to the environment's redirect URI, takes the code
 * query parameter from the URL and hands it to the RedirectListener. Any other URL, or any URL
 * while no listener is set, goes to WebPageClient's handling. A redirect URL is always consumed by
 * returning true, even without a code, so the web view does not load it.
 */
package jp.solveren.android.sdk.ui.webview;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.announce.WebPageClient;

public final class OAuthRedirectClient extends WebPageClient {

    /**
     * Redirection時のリスナー
     */
    public interface RedirectListener {

        /**
         * リダイレクションが発生した時に呼ばれる
         * 
         * @param token リダイレクトURLのクエリから取り出した値
         */
        public void onRedirect(final String token);
    }

    /** リダイレクト用リスナー */
    private RedirectListener listener;
    private final SessionContext session;

    /**
     * リダイレクト時のリスナーを登録します
     * 
     * @param listener リスナー
     */
    public final void setRedirectListener(final RedirectListener listener) {
        this.listener = listener;
    }

    /**
     * コンストラクタ
     * 
     * @param context コンテキスト
     */
    public OAuthRedirectClient(final Context context, final SessionContext session, final View loadingView) {
        super(context, session, loadingView);
        this.session = session;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        // リダイレクトの確認
        if (!url.startsWith(this.session.getEnvironment().getRedirectUri())
                || this.listener == null) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        // URLをチェック、コードが識別できない場合は何もせず終了
        final int index = url.indexOf("?");
        if (index == -1) {
            // A redirect with no query has no code, so it is dropped silently.
            return true;
        }
        String code = null;
        // Example: for a query of state=x&code=abc the loop skips state and takes abc. A part
        // without '=' is skipped, only the first code counts, and the value is passed on exactly
        // as it appears in the URL.
        for (final String param : url.substring(index + 1).split("&")) {
            final int separator = param.indexOf('=');
            if (separator != -1 && "code".equals(param.substring(0, separator))) {
                code = param.substring(separator + 1);
                break;
            }
        }
        // An empty value, as in code=, is treated like a missing code.
        if (code == null || code.length() == 0) {
            return true;
        }

        // callbackに投げる
        this.listener.onRedirect(code);
        return true;
    }
}
