/*
 * Forwards each redirect's code to the view's current listener, read at redirect time; with no
 * listener the code is dropped.
 */
package jp.solveren.android.sdk.ui.webview;

/**
 * リダイレクトで受け取ったコードをOAuthWebViewのリスナーへ渡します。
 */
final class RedirectHandler implements OAuthRedirectClient.RedirectListener {

    final OAuthWebView view;

    RedirectHandler(OAuthWebView view) {
        this.view = view;
    }

    @Override
    public final void onRedirect(String code) {
        if (view.listener != null) {
            view.listener.onAuthorized(code);
        }
    }
}
