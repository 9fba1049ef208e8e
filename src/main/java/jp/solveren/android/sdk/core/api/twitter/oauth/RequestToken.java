package jp.solveren.android.sdk.core.api.twitter.oauth;

/**
 * A Twitter OAuth token with its secret: a request token while signing in, then the access token.
 */
public final class RequestToken {

    private final String token;

    private final String secret;

    /**
     * Immutable; the secret stays with its token for as long as it is used.
     */
    public RequestToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public final String getToken() {
        return this.token;
    }

    public final String getSecret() {
        return this.secret;
    }
}
