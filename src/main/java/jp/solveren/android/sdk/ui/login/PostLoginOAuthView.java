/*
 * Hosts an OAuthWebView under the common header after login and connects the header's reload and
 * cancel buttons to it. The web view is created in code with the layout's loading view and is
 * added to the content root. setSdkOAuthWebViewListener then builds one confirmation dialog that
 * is shared by the web view's retry request and the header's cancel button, and whose OK button
 * calls the caller's onRetry. setSession passes the session on to the web view, and back presses
 * go through the page history first.
 */
package jp.solveren.android.sdk.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;
import jp.solveren.android.sdk.ui.dialog.DialogBuilders;
import jp.solveren.android.sdk.ui.navigation.BackNavigable;
import jp.solveren.android.sdk.ui.webview.OAuthDialogFactory;
import jp.solveren.android.sdk.ui.webview.OAuthWebView;

/**
 * ログイン後のOAuth画面をあらわすクラスです。
 */
public final class PostLoginOAuthView
        extends LinearLayout
        implements GuardedClickListener.ClickCondition, BackNavigable {

    /**
     * This field is package-visible so ReloadClickListener can reload it.
     */
    final OAuthWebView webView;

    private final SdkCommonHeader headerView;
    private final SessionContext sdkSession;

    private boolean animating;

    /**
     * ログイン後のOAuth画面のインスタンスを初期化します。
     * 
     * @param context 親となるActivityのコンテキスト
     * @param sdkSession SDK共通セッション情報
     */
    public PostLoginOAuthView(Context context, SessionContext sdkSession) {
        super(context);
        this.sdkSession = sdkSession;

        setFocusableInTouchMode(true);

        LayoutInflater layoutInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(
                R.layout.niconico_sdk_prefix_postloginoauthview, this);

        webView = new OAuthWebView(context, sdkSession,
                        findViewById(R.id.niconico_sdk_prefix_loadingview));
        // The web view's own layout params are widened to fill the content root in both directions
        // before the view is added.
        ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;

        LinearLayout rootLayout = (LinearLayout) findViewById(
                R.id.niconico_sdk_prefix_postloginoauthview_contents_root);
        rootLayout.addView(webView, layoutParams);

        headerView = (SdkCommonHeader) findViewById(
                R.id.niconico_sdk_prefix_common_header);
        // The reload listener uses this view as its click condition.
        headerView.setReloadButtonOnClickListener(new ReloadClickListener(this, this));
        // Until setSdkOAuthWebViewListener runs, this class sets no cancel listener on the header.
        headerView.setCancelButton(CommonHeader.CancelButtonType.CANCEL);
    }

    @Override
    public final boolean check() {
        // Unlike LoginView, there is no overlay term here; only the animation and the session's
        // busy state decide the result.
        return !animating && !sdkSession.getState().isBusy();
    }

    @Override
    public final boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            // Returning true tells the caller that the back press was used inside the page
            // history.
            return true;
        }
        // With no history left, returning false lets the caller handle back itself.
        return false;
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected final void onAnimationStart() {
        super.onAnimationStart();
        animating = true;
    }

    /**
     * コールバック処理を通知するリスナーを設定します。
     * 
     * @param sdkOAuthWebViewListener OAuth画面イベントのコールバック処理を通知するときに使用されるリスナーオブジェクト
     */
    public final void setSdkOAuthWebViewListener(
            OAuthWebView.SdkOAuthWebViewListener sdkOAuthWebViewListener) {
        // A new dialog is made on each call, and its OK button retries through the caller's
        // listener.
        DialogBuilders.DialogShowable dialog = OAuthDialogFactory.create(
                getContext(), sdkSession,
                new DialogOkListener(this, sdkOAuthWebViewListener));
        // The web view gets the wrapper rather than the caller's listener, so its retry requests
        // go through the dialog.
        webView.setSdkOAuthWebViewListener(new OAuthWebViewCallback(
                this, sdkOAuthWebViewListener, dialog));
        // The cancel button shows the same dialog, so pressing OK after cancel also triggers a
        // retry.
        headerView.setOnCancelListener(new CancelButtonListener(this, dialog));
    }

    /**
     * sessionのセッターです。
     * 
     * @param session web APIセッション
     */
    public final void setSession(String session) {
        // The session is forwarded unchanged to the web view.
        webView.setSession(session);
    }
}
