/*
 * Implements the sign-in flow's account calls over the web API. Each method builds a JSON body and
 * hands it to post, which sends it without an access token and returns the reply's data object or
 * throws. The first three calls target the API endpoint, while the token exchange targets the
 * environment's OAuth URL with the app's client credentials. JSON failures while building bodies
 * or reading replies become InvalidResponseException.
 */
package jp.solveren.android.sdk.core.api.login;

import jp.solveren.android.sdk.core.api.account.AccountCreateBasicInformation;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponse;
import jp.solveren.android.sdk.program.ErrorResponseHandler;
import jp.solveren.android.sdk.program.ErrorResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * LoginApiClient over the web API. A refusal with an SDK-level code (LOGIN_INVALID_CREDENTIAL,
 * ACCOUNT_CREATE_ALREADY_REGISTERED, ...) is thrown with that code; the general codes as their
 * exceptions.
 */
public final class LoginApiClientImpl implements LoginApiClient {

    private final RequestContext requestContext;

    private final SessionContext session;

    public LoginApiClientImpl(RequestContext requestContext, SessionContext session) {
        this.requestContext = requestContext;
        this.session = session;
    }

    @Override
    public final AccountCreateBasicInformation login(String mailOrTel, String password) throws ApiException {
        try {
            JSONObject data = post(this.session.getEndpoint().buildUrl("/v1/login"),
                    new JSONObject().put("mailTel", mailOrTel).put("password", password));
            // The sign-in reply carries no password, so the one the caller gave is stored with the
            // returned mail address and web session.
            return new AccountCreateBasicInformation(data.getString("mailAddress"), password, data.getString("session"));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }

    @Override
    public final AccountCreateBasicInformation createAccount(String mailAddress, String nickname) throws ApiException {
        try {
            JSONObject data = post(this.session.getEndpoint().buildUrl("/v1/accounts"),
                    new JSONObject().put("mailAddress", mailAddress).put("nickname", nickname));
            // Account creation returns a server-issued password, which is read from the reply
            // rather than supplied by the caller.
            return new AccountCreateBasicInformation(data.getString("mailAddress"), data.getString("password"),
                    data.getString("session"));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }

    @Override
    public final void registerProfile(String userSession, UserProfile profile) throws ApiException {
        try {
            // The web session is added to the profile JSON. The reply's data is discarded, but a
            // non-200 reply still throws from post.
            post(this.session.getEndpoint().buildUrl("/v1/accounts/profile"), profile.toJson().put("session", userSession));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }

    @Override
    public final AccessToken requestAccessToken(String code) throws ApiException {
        try {
            // Uses the authorization_code grant with the environment's redirect URI and the
            // Authenticator's client id and secret.
            JSONObject data = post(this.session.getEnvironment().getUrl("/oauth2/token"), new JSONObject()
                    .put("grantType", "authorization_code").put("code", code)
                    .put("redirectUri", this.session.getEnvironment().getRedirectUri())
                    .put("clientId", this.session.getAuthenticator().getClientId())
                    .put("clientSecret", this.session.getAuthenticator().getClientSecret()));
            return new AccessToken(data.getString("accessToken"), data.getString("refreshToken"));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }

    private JSONObject post(String url, JSONObject body) throws ApiException, JSONException {
        // A null access token means no Authorization header is sent, and the non-null body makes
        // the request a JSON POST.
        HttpResponse response = this.requestContext.execute(new ApiRequest(this.session, url, null, body));
        if (response.getStatusCode() != 200) {
            ErrorResponse error = ErrorResponseParser.parseErrorResponse(response.getBody());
            ApiException.ApiErrorCode code;
            try {
                // An error code whose text equals an ApiErrorCode name, such as
                // LOGIN_INVALID_CREDENTIAL, is thrown with that code; valueOf throws
                // IllegalArgumentException for any other string.
                code = ApiException.ApiErrorCode.valueOf(error.getCode());
            } catch (IllegalArgumentException exception) {
                // Codes that are not SDK names go to the general handler; if it returns without
                // throwing, the error is still thrown with code UNKNOWN.
                ErrorResponseHandler.throwIfError(error);
                code = ApiException.ApiErrorCode.UNKNOWN;
            }
            throw new ApiException(error.getMessage(), code);
        }
        return new JSONObject(response.getBody()).getJSONObject("data");
    }
}
