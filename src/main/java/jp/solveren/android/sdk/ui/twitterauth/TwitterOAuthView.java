/*
 * Hosts the Twitter sign-in page in a WebView and reports the result through TwitterOAuthListener.
 * setTwitterOAuthWebViewListener must be called before loadRequest, because it installs the
 * TwitterOAuthClient that receives the request token and catches the callback URL.
 */
package jp.solveren.android.sdk.ui.twitterauth;

import android.content.Context;
import android.view.View;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.api.twitter.oauth.AuthorizationRequest;
import jp.solveren.android.sdk.core.api.twitter.oauth.RequestToken;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.announce.WebPageView;

/**
 * Twitter 認証・認可ページを表示するビューです。
 */
public final class TwitterOAuthView extends WebPageView {

    /**
     * Twitter 認証の結果を処理するリスナーです。
     */
    public static interface TwitterOAuthListener {

        /**
         * Twitter 認証に成功したときの処理です。
         * 
         * @param token Twitter 認証リクエストトークン
         * @param verifier Twitter 認証検証トークン
         */
        void onVerifierReceived(RequestToken token, String verifier);

        /**
         * Twitter 認証がキャンセルされたときの処理です。
         */
        void onCancel();
    }

    private final SessionContext session;
    private final View loadingView;
    private TwitterOAuthListener listener;
    private TwitterOAuthClient webClient;
    
    /**
     * インスタンスを生成します。
     * 
     * @param context コンテキスト
     * @param session セッションコンテキスト
     */
    public TwitterOAuthView(Context context, SessionContext session) {
        super(context, session);

        this.session = session;
        loadingView = findViewById(R.id.niconico_sdk_prefix_loadingview);

        // Keeps the WebView from saving form data typed into the sign-in page.
        webView.getSettings().setSaveFormData(false);
    }

    @Override
    protected final String buildUrl(SessionContext context) {
        // Pages come only from loadRequest, not from this URL.
        return "";
    }

    /**
     * Twitter 認証リクエスト情報をロードします。
     * 
     * @param request Twitter 認証リクエスト情報
     */
    public final void loadRequest(AuthorizationRequest request) {
        // Without a listener there is no client, so the token is not set and the callback URL is
        // not intercepted.
        if (webClient != null) {
            webClient.setToken(request.getRequestToken());
            webClient.requestHistoryClear();
        }
        webView.loadUrl(request.getUrl());
    }

    /**
     * Twitter 認証リスナーを設定します。
     * 
     * @param listener Twitter 認証リスナー
     */
    public final void setTwitterOAuthWebViewListener(TwitterOAuthListener listener) {
        this.listener = listener;

        // Each call builds a new client, which holds no token until the next loadRequest.
        webClient = new TwitterOAuthClient(getContext(), session, loadingView, listener);
        webView.setWebViewClient(webClient);
    }
}
