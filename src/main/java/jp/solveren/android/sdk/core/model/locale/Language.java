package jp.solveren.android.sdk.core.model.locale;

import java.util.Locale;

/**
 * The languages the SDK's pages come in. Any other locale gets EN_US.
 */
public enum Language {
    JA_JP("ja-jp"),
    ZH_TW("zh-tw"),
    EN_US("en-us");

    private final String code;

    private Language(String code) {
        this.code = code;
    }

    public final String getCode() {
        return this.code;
    }

    public static Language fromLocale(Locale locale) {
        // Japanese in any country gives JA_JP.
        if ("ja".equals(locale.getLanguage())) {
            return JA_JP;
        }
        // Chinese counts only with country TW; zh_CN, for example, gives EN_US.
        return "zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry()) ? ZH_TW : EN_US;
    }
}
