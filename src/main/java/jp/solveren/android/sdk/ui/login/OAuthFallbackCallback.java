/*
 * Receives the ProfileRegisterTask outcome. It reaches the TokenListener through its
 * LoginSuccessCallback parent to get the view whose overlay it hides, the host container and the
 * OAuth listener.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.accountcreate.ProfileRegisterTask;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

/**
 * Finishes the profile step by opening the OAuth screen for the same user session, or reports the
 * error.
 */
final class OAuthFallbackCallback implements ProfileRegisterTask.Listener {

    final LoginSuccessCallback parent;

    OAuthFallbackCallback(LoginSuccessCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onSuccess() {
        parent.outer.view.hideLoading();
        // A new PostLoginOAuthView is built here instead of reusing LoginFlowView.oauthView, and
        // it gets the same listener that the profile step was given.
        PostLoginOAuthView sdkOAuthView = new PostLoginOAuthView(
                parent.outer.host.context, parent.outer.host.session);
        sdkOAuthView.setSdkOAuthWebViewListener(parent.outer.listener);
        sdkOAuthView.setSession(parent.userSession);
        // The profile view's overlay was hidden above, and the OAuth view is pushed on top of that
        // view.
        parent.outer.host.addScreen(sdkOAuthView);
    }

    @Override
    public final void onError(
            ApiException.ApiErrorCode error) {
        parent.outer.view.hideLoading();
        ErrorDialog.create(
                parent.outer.host.context, parent.outer.host.session, error)
                .show();
    }
}
