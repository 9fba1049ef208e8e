package jp.solveren.android.sdk.ui.help;

import android.content.Context;

import jp.solveren.android.sdk.core.model.locale.Language;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.ui.announce.WebPageView;

public final class SdkHelpView extends WebPageView {

    @Override
    protected final String buildUrl(SessionContext sessionContext) {
        // For JA_JP the path is /nicoandroid/help/sdk/index.html?section=live; other languages get
        // /sdk/<code>/index.html?section=live. getWebUrl makes both absolute.
        Language language = sessionContext.getEnvironment().getLanguage();
        // Japanese help lives at the root, other languages under their code
        return sessionContext.getEnvironment().getWebUrl(StringFormatter.format("/nicoandroid/help/sdk/%sindex.html?section=live",
                language == Language.JA_JP ? "" : language.getCode() + "/"));
    }

    public SdkHelpView(Context context, SessionContext sessionContext) {
        super(context, sessionContext);
        this.webView.getSettings().setJavaScriptEnabled(true);
    }
}
