/*
 * Keeps the app's OAuth client id and secret together with the UserSession, and renews that
 * session's token pair. refresh POSTs a refresh_token grant to the environment's token URL through
 * a new RequestContext and, on success, stores the new pair in the session. Other classes read the
 * credentials through the getters when they build their own token requests.
 */
package jp.solveren.android.sdk.core.session;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponseHandler;
import jp.solveren.android.sdk.program.ErrorResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the app's OAuth client credentials and the user session, and renews the access token.
 */
public final class Authenticator {

    private final SessionContext sessionContext;

    private final String clientId;

    private final String clientSecret;

    /**
     * Created once per Authenticator and returned by getSession, so a token stored by refresh is
     * seen by every caller holding this session.
     */
    private final UserSession session = new UserSession();

    Authenticator(SessionContext sessionContext, String clientId, String clientSecret) {
        this.sessionContext = sessionContext;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getClientSecret() {
        return this.clientSecret;
    }

    public final UserSession getSession() {
        return this.session;
    }

    /**
     * Exchanges the session's refresh token for a new token pair, which replaces the old one. A
     * refused refresh throws the server's error (INVALID_GRANT gives an AuthException).
     */
    public final void refresh() throws ApiException {
        AccessToken token = this.session.getAccessToken();
        try {
            // With no stored token, put with null leaves refreshToken out of the body.
            JSONObject body = new JSONObject().put("grantType", "refresh_token")
                    .put("refreshToken", token == null ? null : token.getRefreshToken())
                    .put("clientId", this.clientId).put("clientSecret", this.clientSecret);
            String url = this.sessionContext.getEnvironment().getUrl("/oauth2/token");
            // The request carries no access token, since the refresh token itself is in the body.
            HttpResponse response = new RequestContext().execute(new ApiRequest(this.sessionContext, url, null, body));
            if (response.getStatusCode() != 200) {
                ErrorResponseHandler.throwIfError(ErrorResponseParser.parseErrorResponse(response.getBody()));
            }
            JSONObject data = new JSONObject(response.getBody()).getJSONObject("data");
            // The old pair is replaced only after both new tokens parse; a missing field throws
            // before the session changes.
            this.session.setAccessToken(new AccessToken(data.getString("accessToken"), data.getString("refreshToken")));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }
}
