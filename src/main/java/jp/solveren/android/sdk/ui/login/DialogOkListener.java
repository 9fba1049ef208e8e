/*
 * Turns the OK button of the OAuth confirmation dialog into a retry call on the listener the
 * caller gave to PostLoginOAuthView. The index of the pressed button is not checked.
 */
package jp.solveren.android.sdk.ui.login;

import android.content.DialogInterface;

import jp.solveren.android.sdk.ui.webview.OAuthWebView;

final class DialogOkListener implements DialogInterface.OnClickListener {

    final PostLoginOAuthView outer;
    final OAuthWebView.SdkOAuthWebViewListener callback;

    DialogOkListener(
            PostLoginOAuthView outer, OAuthWebView.SdkOAuthWebViewListener callback) {
        this.outer = outer;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        callback.onRetry();
    }
}
