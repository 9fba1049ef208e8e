package jp.solveren.android.sdk.core.api.twitter.oauth;

/**
 * A request token and the Twitter page where the user authorises it.
 */
public final class AuthorizationRequest {

    private final RequestToken requestToken;

    private final String url;

    /**
     * url is the page where the user authorises this token, so the two belong together.
     */
    public AuthorizationRequest(RequestToken requestToken, String url) {
        this.requestToken = requestToken;
        this.url = url;
    }

    public final RequestToken getRequestToken() {
        return this.requestToken;
    }

    public final String getUrl() {
        return this.url;
    }
}
