package jp.solveren.android.sdk.internal.api.auth;

/**
 * An OAuth token pair: the access token the requests carry and the refresh token that renews it.
 */
public final class AccessToken {

    private final String accessToken;

    private final String refreshToken;

    /**
     * Nothing here checks the tokens; they are kept as given.
     */
    public AccessToken(String accessToken, String refreshToken) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public final String getAccessToken() {
        return this.accessToken;
    }

    public final String getRefreshToken() {
        return this.refreshToken;
    }
}
