/*
 * Creates a live program by POSTing the request's JSON and reading the new liveId from the reply.
 * Unlike RequestContext.call, it executes the request itself, so a non-200 reply can first be
 * checked against four endpoint-specific codes through errorCodeOf. A matching code is thrown as
 * an ApiException with its SDK code, and any other error goes to ErrorResponseHandler.
 */
package jp.solveren.android.sdk.core.api.live.create;

import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponse;
import jp.solveren.android.sdk.program.ErrorResponseHandler;
import jp.solveren.android.sdk.program.ErrorResponseParser;

/**
 * POST /v1/programs with the request's fields: {"data":{"liveId"}}. The endpoint's own error codes
 * become the live-create error codes; the others are the general API errors.
 */
public final class LiveCreateApiClient implements LiveCreateApi {

    private final RequestContext httpClient;

    private final SessionContext session;

    public LiveCreateApiClient(RequestContext httpClient, SessionContext session) {
        this.httpClient = httpClient;
        this.session = session;
    }

    @Override
    public final LiveCreateResult create(LiveCreateRequest request) throws ApiException {
        try {
            // Sends with the session's access token; the non-null body makes RequestContext POST
            // it as JSON.
            HttpResponse response = this.httpClient.execute(new ApiRequest(this.session,
                    this.session.getEndpoint().buildUrl("/v1/programs"), this.session.getSession().getAccessToken(),
                    request.toJson()));
            if (response.getStatusCode() != 200) {
                ErrorResponse error = ErrorResponseParser.parseErrorResponse(response.getBody());
                ApiErrorCode code = errorCodeOf(error.getCode());
                if (code != null) {
                    throw new ApiException(error.getMessage(), code);
                }
                ErrorResponseHandler.throwIfError(error);
            }
            // Reads data.liveId; a malformed body or a missing field becomes an ApiException with
            // code UNKNOWN through the catch below.
            return new LiveCreateResult(new JSONObject(response.getBody()).getJSONObject("data").getString("liveId"));
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }

    /**
     * Maps the endpoint's error strings to SDK codes; for example, PENALIZED_USER gives
     * LIVE_HAS_PENALTY. Null or any other string returns null, which sends create to the general
     * error handling.
     */
    private static ApiErrorCode errorCodeOf(String code) {
        if ("HAS_ALREADY_ANOTHER_LIVE".equals(code)) {
            return ApiErrorCode.LIVE_HAS_ALREADY_ANOTHER_LIVE;
        } else if ("PENALIZED_USER".equals(code)) {
            return ApiErrorCode.LIVE_HAS_PENALTY;
        } else if ("NOT_BROADCASTABLE_COMMUNITY".equals(code)) {
            return ApiErrorCode.LIVE_NOT_BROADCASTABLE_COMMUNITY;
        } else if ("STANDARD_USER_LIMITATION".equals(code)) {
            return ApiErrorCode.LIVE_STANDARD_USER_LIMIT;
        }
        return null;
    }
}
