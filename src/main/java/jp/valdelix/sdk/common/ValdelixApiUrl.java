/*
 * Builds each endpoint's full address by joining a base address to a fixed path. The base is
 * resolved again on every getUrl call, so a later change to the system property or the environment
 * changes every later URL.
 */
package jp.valdelix.sdk.common;

/**
 * Server URLs. The base comes from the system property "valdelix.baseUrl" when it is set, else
 * from the environment in ValdelixSettings.
 */
public class ValdelixApiUrl {

    /** System property that overrides the server's base URL, e.g. "http://127.0.0.1:8080". */
    public static final String BASE_URL_PROPERTY = "valdelix.baseUrl";

    /**
     * Each constant holds only a path starting with a slash, so a base ending in a slash would
     * give a doubled slash.
     */
    public static enum URL {
        ANALYSIS_AN1_REGIST("/analysis/an1/regist"),
        ANALYSIS_AN2_LIST_REGIST("/analysis/an2/list_regist"),
        ANALYSIS_AN3_CLICK_REGIST("/analysis/an3/click_regist"),
        RECOMMEND_LA1_LOGIN("/recommend/la1/login"),
        RECOMMEND_L2_APP_INDEX("/recommend/l2/app_index"),
        RECOMMEND_AD_STATUS("/recommend/ad_status"),
        RECOMMEND_UNREAD_COUNT("/recommend/unread_count"),
        RECOMMEND_OWN_AD_LIST("/recommend/own_ad_list"),
        REWARD_RA1_LOGIN("/reward/ra1/login"),
        REWARD_R3_APP_INDEX("/reward/r3/app_index"),
        REWARD_AD_STATUS("/reward/ad_status"),
        REWARD_ALL_INSTALL_FLG("/reward/all_install_flg");

        private String path;

        private URL(String path) {
            this.path = path;
        }

        public String getUrl() {
            // Example: with the property set to the value shown in its comment,
            // RECOMMEND_AD_STATUS.getUrl() returns that value followed by /recommend/ad_status.
            return getBaseUrl() + path;
        }
    }

    public static String getBaseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        // An empty property counts as unset and falls through to the environment.
        if (base != null && base.length() > 0) {
            return base;
        }
        switch (ValdelixSettings.getEnvironment()) {
            case DEVELOP:
                return "https://dev-api.valdelix.jp";
            case SANDBOX:
                return "https://sandbox-api.valdelix.jp";
            // RELEASE, and any other environment besides the two above, gets the production host.
            default:
                return "https://api.valdelix.jp";
        }
    }
}
