package jp.solveren.android.sdk.program;

import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;

import org.json.JSONObject;

/**
 * One API call for RequestContext: the absolute URL, the token it carries (may be null), the
 * app's client id, and for a POST its JSON body.
 */
public final class ApiRequest {

    private final String clientId;

    private final String url;

    private final AccessToken accessToken;

    private final JSONObject body;

    public ApiRequest(SessionContext session, String url, AccessToken accessToken) {
        // Passes a null body, which marks the request as a GET.
        this(session, url, accessToken, null);
    }

    public ApiRequest(SessionContext session, String url, AccessToken accessToken, JSONObject body) {
        // Read once here, so a later change to the session's client id does not reach this
        // request. A null session throws.
        this.clientId = session.getAuthenticator().getClientId();
        this.url = url;
        this.accessToken = accessToken;
        this.body = body;
    }

    public final String getClientId() {
        return this.clientId;
    }

    public final String getUrl() {
        return this.url;
    }

    public final AccessToken getAccessToken() {
        return this.accessToken;
    }

    /**
     * Null for a GET.
     */
    public final JSONObject getBody() {
        return this.body;
    }
}
