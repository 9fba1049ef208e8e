/*
 * Shows the terms of use page, picking a static page by session language: Japanese and Taiwanese
 * Chinese have their own pages, and every other language gets the US page.
 */
package jp.solveren.android.sdk.ui.terms;

import android.content.Context;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.announce.WebPageView;

/**
 * 利用規約ページを表示するビューです。
 */
public final class TermsView extends WebPageView {

    /**
     * インスタンスを生成します。
     * 
     * @param context コンテキスト
     * @param session セッションコンテキスト
     */
    public TermsView(Context context, SessionContext session) {
        super(context, session);
    }

    @Override
    protected final String buildUrl(SessionContext session) {
        String url = null;
        // Any language other than JA_JP and ZH_TW falls through to the US page.
        switch (session.getEnvironment().getLanguage()) {
        case JA_JP:
        	url = session.getEnvironment().getStaticUrl("/static/rule.html");
        	break;
        case ZH_TW:
            url = session.getEnvironment().getStaticUrl("/static/rule_TW.html");
            break;
        default:
        	url = session.getEnvironment().getStaticUrl("/static/rule_US.html");
        }

        return url;
    }
}
