package jp.solveren.android.sdk.backend.api.twitter.oauth;

import jp.solveren.android.sdk.core.api.twitter.oauth.AuthorizationRequest;
import jp.solveren.android.sdk.core.api.twitter.oauth.RequestToken;
import jp.solveren.android.sdk.core.common.ApiException;

/**
 * Twitter sign-in (OAuth request token, access token) and posting a tweet.
 */
public interface TwitterApi {

    AuthorizationRequest fetchRequestToken() throws ApiException;

    /**
     * Takes the token that fetchRequestToken returned and the verifier from the user's
     * authorisation.
     */
    RequestToken fetchAccessToken(RequestToken requestToken, String verifier) throws ApiException;

    void tweet(String message) throws ApiException;
}
