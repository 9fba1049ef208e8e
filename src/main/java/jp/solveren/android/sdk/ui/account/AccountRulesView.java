/*
 * Shows the account rules web page by passing the environment's web URL for the rules path,
 * together with the session language code, to StringFormatter.format.
 */
package jp.solveren.android.sdk.ui.account;

import android.content.Context;

import java.util.HashMap;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.ui.announce.WebPageView;

/**
 * アカウントに関するルールページを表示するビューです。
 */
public final class AccountRulesView extends WebPageView {

    /**
     * インスタンスを生成します。
     * 
     * @param context コンテキスト
     * @param session セッションコンテキスト
     */
    public AccountRulesView(Context context, SessionContext session) {
        super(context, session);
    }

    @Override
    protected final String buildUrl(SessionContext session) {
        String urlTemplate = session.getEnvironment().getWebUrl("/rules/account");
        HashMap<String, String> params = new HashMap<String, String>();
        // The map holds a single entry, the session's language code, so the page follows the SDK's
        // language setting.
        params.put("language", session.getEnvironment().getLanguage().getCode());
        return StringFormatter.format(urlTemplate, params);
    }
}
