/*
 * A WebView that runs the OAuth2 authorization page for the session's client and reports the
 * outcome to a SdkOAuthWebViewListener. The constructor installs an OAuthRedirectClient whose
 * redirect listener is a RedirectHandler around this view. It also sets up JavaScript and the
 * viewport, blocks mixed content from API 21 on and suppresses long clicks. No page loads until
 * setSession is called; it stores the user session as a cookie and then loads the authorize URL
 * built from the session's environment and authenticator.
 */
package jp.solveren.android.sdk.ui.webview;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.ui.announce.LongClickBlocker;

/**
 * OAuth 認証を行うための WebView UI
 */
public class OAuthWebView extends WebView {

    private static final String TAG = OAuthWebView.class.getSimpleName();

    private final SessionContext session;
    private final View loadingView;

    /** OAuthWebViewのリスナー */
    SdkOAuthWebViewListener listener;

    /**
     * Cookieをウェブブラウザ上に登録するためにここから呼び出す
     */
    public void setSession(String session) {

        // The cookie is set before loadUrl, so the authorize request goes out with user_session
        // already stored for the cookie URL.
        CookieManager.getInstance().setCookie(this.session.getEnvironment().getCookieUrl(), StringFormatter.concat("user_session=", session));

        // oauth2 認証のURLを組み立て
        Map<String, String> query = new HashMap<String, String>();
        query.put("client_id", this.session.getAuthenticator().getClientId());
        query.put("response_type", "code");
        query.put("redirect_uri", this.session.getEnvironment().getRedirectUri());
        query.put("display_options", "nolink noheader");
        query.put("scope", "user user.premium user.authorities.lives.play user.lives.add user.communities.create");

        // HashMap iteration does not follow insertion order, so the parameter order in the query
        // may differ from the order of the put calls.
        final String path = StringFormatter.appendQuery("oauth2/authorize", query);
        this.loadUrl(this.session.getEnvironment().getUrl(path));
        // Relies on the client set in the constructor, and runs after loadUrl so the clear is
        // requested once the authorize load has started.
        client.requestHistoryClear();
    }

    /**
     * WebViewクライアント
     */
    private OAuthRedirectClient client;

    /**
     * このWebViewのリスナー
     */
    public interface SdkOAuthWebViewListener {

        public void onRetry();

        /**
         * 認証が成功した事を通知します。
         *
         * @param token リダイレクトで受け取ったコード
         */
        public void onAuthorized(final String token);
    }

    /**
     * リスナーを登録
     *
     * @param listener リスナーのインターフェース
     */
    public void setSdkOAuthWebViewListener(SdkOAuthWebViewListener listener) {
        this.listener = listener;
    }
    
    public OAuthWebView(Context context, final SessionContext session, final View loadingView) {
        super(context);
        this.session = session;
        this.loadingView = loadingView;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // getContext() returns the context given to super, so the client and the view share it.
        client = new OAuthRedirectClient(getContext(), this.session, this.loadingView);
        client.setRedirectListener(new RedirectHandler(this));
        setWebViewClient(client);

        // オプション設定
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // Wide viewport together with overview mode makes the page open zoomed out to fit the view
        // width.
        settings.setLoadWithOverviewMode(true);
        // API21 以上の機種では混在コンテンツの読み込みを許可しません (MIXED_CONTENT_NEVER_ALLOW)。
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                // Reflection avoids a direct reference to the API 21 method; any lookup or invoke
                // failure is only logged and leaves the platform's default mixed content mode.
                final Method method = WebSettings.class.getMethod("setMixedContentMode", int.class);
                method.invoke(settings, WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            } catch (NoSuchMethodException e) {
                Logger.e(TAG, e.getMessage(), e);
            } catch (IllegalAccessException e) {
                Logger.e(TAG, e.getMessage(), e);
            } catch (InvocationTargetException e) {
                Logger.e(TAG, e.getMessage(), e);
            }
        }
        setOnLongClickListener(new LongClickBlocker(this));
        // setOnLongClickListener turns long-clickable on, so this call has to come after it to
        // switch long clicks back off.
        setLongClickable(false);
        setHapticFeedbackEnabled(false);
    }
}
