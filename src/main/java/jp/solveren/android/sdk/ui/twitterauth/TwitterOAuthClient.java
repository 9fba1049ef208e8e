/*
 * Watches page loads in the Twitter sign-in WebView. Twitter API pages load normally, the app's
 * callback URL is parsed for oauth_verifier and ends the flow through the listener, and other URLs
 * go to WebPageClient. A callback is intercepted only after setToken has supplied a request token.
 */
package jp.solveren.android.sdk.ui.twitterauth;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import jp.solveren.android.sdk.core.api.twitter.oauth.RequestToken;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.announce.WebPageClient;

/**
 * Twitter 認証・認可ページを制御するクライアントです。
 */
public final class TwitterOAuthClient extends WebPageClient {

    private final SessionContext session;
    private final TwitterOAuthView.TwitterOAuthListener listener;
    /**
     * Request token from the current authorization request; it is null until setToken, and while
     * it is null callback URLs are not intercepted.
     */
    private RequestToken token;
    
    /**
     * インスタンスを生成します。
     * 
     * @param context コンテキスト
     * @param session セッションコンテキスト
     * @param loadingView ローディングビュー
     * @param listener Twitter 認証リスナー
     */
    public TwitterOAuthClient(
            Context context,
            SessionContext session,
            View loadingView,
            TwitterOAuthView.TwitterOAuthListener listener) {

        super(context, session, loadingView);

        this.session = session;
        this.listener = listener;
    }

    /**
     * Twitter 認証リクエストトークンを設定します。
     * 
     * @param token Twitter 認証リクエストトークン
     */
    public final void setToken(RequestToken token) {
        this.token = token;
    }
    
    /**
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean handled = false;
        if (url.startsWith("https://api.twitter.com") == true) {
            // Twitter のページは WebView にそのまま読み込ませる
            handled = false;
        } else if (token != null && 
                url.startsWith(session.getEnvironment().getTwitterCallbackUrl()) == true) {
            // A callback with no query string means nothing was granted, so it counts as a cancel.
            int i = url.indexOf("?");
            if (i >= 0) {
                // For example, ...?oauth_token=a&oauth_verifier=b splits into two pairs, and the
                // second one yields verifier b.
                String[] parameters = url.substring(i + 1).split("&");
                boolean authorized = false;
                for (String parameter : parameters) {
                    String[] queries = parameter.split("=");
                    // The length check covers a bare oauth_verifier=, which split turns into one
                    // element; that case falls through to onCancel.
                    if ("oauth_verifier".equals(queries[0]) && queries.length > 1) {
                        authorized = true;
                        listener.onVerifierReceived(token, queries[1]);
                        break;
                    }
                }
                if (authorized == false) {
                    listener.onCancel();
                }
                // Returning true stops the WebView from loading the callback page, whichever
                // listener method ran.
                handled = true;
            } else {
                listener.onCancel();
                handled = true;
            }
        } else {
            handled = super.shouldOverrideUrlLoading(view, url);
        }
        
        return handled;
    }
}
