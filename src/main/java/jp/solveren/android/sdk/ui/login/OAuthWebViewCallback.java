/*
 * Sits between OAuthWebView and the caller's listener. A retry request from the web view shows the
 * confirmation dialog instead of retrying at once, and only the dialog's OK button, through
 * DialogOkListener, calls the caller's onRetry. Authorization is forwarded unchanged.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.dialog.DialogBuilders;
import jp.solveren.android.sdk.ui.webview.OAuthWebView;

final class OAuthWebViewCallback implements OAuthWebView.SdkOAuthWebViewListener {

    final PostLoginOAuthView outer;
    final OAuthWebView.SdkOAuthWebViewListener callback;
    final DialogBuilders.DialogShowable dialog;

    OAuthWebViewCallback(
            PostLoginOAuthView outer, OAuthWebView.SdkOAuthWebViewListener callback,
            DialogBuilders.DialogShowable dialog) {
        this.outer = outer;
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public final void onRetry() {
        dialog.show();
    }

    @Override
    public final void onAuthorized(String sessionKey) {
        callback.onAuthorized(sessionKey);
    }
}
