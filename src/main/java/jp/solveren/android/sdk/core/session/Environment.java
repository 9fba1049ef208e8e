package jp.solveren.android.sdk.core.session;

import android.content.Context;

import jp.solveren.android.sdk.core.model.locale.Language;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;

/**
 * The server addresses and the language. Each base URL comes from a Java system property,
 * defaulting to the real host, so that a run can point the SDK at another server.
 */
public final class Environment {

    public static final String API_URL_PROPERTY = "solveren.api.url";

    public static final String OAUTH_URL_PROPERTY = "solveren.oauth.url";

    public static final String WEB_URL_PROPERTY = "solveren.web.url";

    /**
     * Each system property is read once, when this Environment is built; setting it later does not
     * change this instance.
     */
    private final String apiUrl = System.getProperty(API_URL_PROPERTY, "https://api.solveren.jp");

    private final String oauthUrl = System.getProperty(OAUTH_URL_PROPERTY, "https://oauth.solveren.jp");

    private final String webUrl = System.getProperty(WEB_URL_PROPERTY, "https://www.solveren.jp");

    private final Language language;

    Environment(Context context) {
        // Only the first locale in the device's list picks the language, and only at construction;
        // a later locale change is not followed.
        this.language = Language.fromLocale(context.getResources().getConfiguration().getLocales().get(0));
    }

    public final Language getLanguage() {
        return this.language;
    }

    /**
     * An API path ("/v1/...") made absolute on the API host.
     */
    public final String buildUrl(String path) {
        return StringFormatter.concat(this.apiUrl, path);
    }

    /**
     * A path made absolute on the OAuth host.
     */
    public final String getUrl(String path) {
        // A slash is added only when path lacks one, so "x" and "/x" both give the OAuth host +
        // "/x". buildUrl, getWebUrl and getStaticUrl add none, so their paths must start with "/".
        return StringFormatter.concat(this.oauthUrl, path.startsWith("/") ? "" : "/", path);
    }

    /**
     * The address the sign-in's session cookie is set for: the OAuth host.
     */
    public final String getCookieUrl() {
        return this.oauthUrl;
    }

    /**
     * Where the OAuth authorize page sends its code; the SDK's web view catches it unloaded.
     */
    public final String getRedirectUri() {
        return getUrl("/oauth2/sdk_callback");
    }

    /**
     * A page path made absolute on the web host.
     */
    public final String getWebUrl(String path) {
        return StringFormatter.concat(this.webUrl, path);
    }

    /**
     * A static page path (terms and rules) made absolute on the web host.
     */
    public final String getStaticUrl(String path) {
        // Joins exactly as getWebUrl does, on the same host.
        return StringFormatter.concat(this.webUrl, path);
    }

    // ---- live create: Twitter sign-in and the program settings the SDK sends ----

    public static final String TWITTER_URL_PROPERTY = "solveren.twitter.url";

    /**
     * Like the other hosts, it can be overridden through its system property, read at
     * construction.
     */
    private final String twitterUrl = System.getProperty(TWITTER_URL_PROPERTY, "https://api.twitter.com");

    private final LiveConfig liveConfig = new LiveConfig();

    /** Twitter's API and sign-in pages. */
    public final String getTwitterUrl(String path) {
        return StringFormatter.concat(this.twitterUrl, path);
    }

    /** Where Twitter sends the browser back after sign-in; the WebView stops there. */
    public final String getTwitterCallbackUrl() {
        // Built on the web host, not the Twitter host, so it follows WEB_URL_PROPERTY.
        return getWebUrl("/nicoandroid/twitter/callback");
    }

    public final LiveConfig getLiveConfig() {
        return this.liveConfig;
    }

    /** The program settings the SDK sends with each program it creates. */
    public static final class LiveConfig {

        /** The category of the programs the SDK creates. */
        public final String getCategory() {
            // Fixed: every program the SDK creates gets this category.
            return "game";
        }
    }
}
