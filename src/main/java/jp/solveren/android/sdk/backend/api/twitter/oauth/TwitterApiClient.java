/*
 * Implements Twitter's OAuth sign-in and status posting, all through one private post helper. That
 * helper builds each URL from the session environment's Twitter base, sends the body, and parses
 * the reply as JSON. fetchRequestToken and fetchAccessToken send no access token, while tweet
 * signs with the token pair that the session's account has stored. Every JSONException is rethrown
 * as an ApiException carrying the same message, so callers deal with a single exception type.
 */
package jp.solveren.android.sdk.backend.api.twitter.oauth;

import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.api.twitter.oauth.AuthorizationRequest;
import jp.solveren.android.sdk.core.api.twitter.oauth.RequestToken;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;

/**
 * Talks to Twitter (the base URL of Environment.getTwitterUrl): the OAuth request token, the
 * access token for the user's verifier, and a tweet posted with the saved access token.
 */
public final class TwitterApiClient implements TwitterApi {

    private final RequestContext httpClient;

    private final SessionContext session;

    public TwitterApiClient(RequestContext httpClient, SessionContext session) {
        this.httpClient = httpClient;
        this.session = session;
    }

    @Override
    public final AuthorizationRequest fetchRequestToken() throws ApiException {
        try {
            // The callback URL sent here is the address that Twitter redirects back to with the
            // verifier, which fetchAccessToken later needs.
            JSONObject json = post("/oauth/request_token", null,
                    new JSONObject().put("oauth_callback", this.session.getEnvironment().getTwitterCallbackUrl()));
            RequestToken token = new RequestToken(json.getString("oauth_token"), json.getString("oauth_token_secret"));
            // The authorize URL is the Twitter base plus the request token appended as a query
            // parameter, and it is meant to be opened for the user.
            return new AuthorizationRequest(token,
                    this.session.getEnvironment().getTwitterUrl("/oauth/authorize?oauth_token=" + token.getToken()));
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }

    @Override
    public final RequestToken fetchAccessToken(RequestToken requestToken, String verifier) throws ApiException {
        try {
            JSONObject json = post("/oauth/access_token", null, new JSONObject()
                    .put("oauth_token", requestToken.getToken()).put("oauth_verifier", verifier));
            // The reply's token and secret are the user's access credentials, even though they are
            // returned in a RequestToken.
            return new RequestToken(json.getString("oauth_token"), json.getString("oauth_token_secret"));
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }

    @Override
    public final void tweet(String message) throws ApiException {
        // A missing stored token stops the call before any request is made.
        RequestToken token = this.session.getAccount().getTwitterTokenStore().load();
        if (token == null) {
            throw new ApiException("not signed in to Twitter");
        }
        try {
            post("/1.1/statuses/update.json", new AccessToken(token.getToken(), token.getSecret()),
                    new JSONObject().put("status", message));
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }

    private JSONObject post(String path, AccessToken token, JSONObject body) throws ApiException, JSONException {
        HttpResponse response = this.httpClient.execute(
                new ApiRequest(this.session, this.session.getEnvironment().getTwitterUrl(path), token, body));
        // The body is parsed before the status is checked, so a non-JSON body fails with a
        // JSONException, and callers turn that into an ApiException, whatever the status.
        JSONObject json = new JSONObject(response.getBody());
        if (response.getStatusCode() != 200) {
            // Twitter's error body: {"errors":[{"code":..,"message":..}]}
            throw new ApiException(json.getJSONArray("errors").getJSONObject(0).getString("message"));
        }
        return json;
    }
}
