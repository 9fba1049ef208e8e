/*
 * Shows the bundled license page by reusing WebPageView with a fixed local URL. The session is
 * passed up to the parent, but it is ignored when the URL is built.
 */
package jp.solveren.android.sdk.ui.license;

import android.content.Context;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.announce.WebPageView;

/**
 * ライセンス情報表示画面を表すクラスです。
 */
public final class LicenseView extends WebPageView {

    /**
     * ライセンス情報表示画面のインスタンスを初期化します。
     * 
     * @param context コンテキスト
     * @param sdkSession SDK共通のセッション情報
     */
    public LicenseView(Context context, SessionContext sdkSession) {
        super(context, sdkSession);
    }

    @Override
    protected final String buildUrl(SessionContext sdkContext) {
        // The resource URL is fixed, so every session gets the same page.
        return "file:///android_res/raw/niconico_sdk_prefix_license.html";
    }
}
