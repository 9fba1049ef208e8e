package jp.solveren.android.sdk.core.api.community.create;

import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.api.live.community.BasicCommunity;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponseHandler;
import jp.solveren.android.sdk.program.ErrorResponseParser;

/**
 * POST /v1/communities {"name","description","tags"}: {"data":{"community":{"id","name","iconUrl"}}}.
 */
public final class CommunityCreateApiClient {

    private final RequestContext httpClient;

    private final SessionContext session;

    public CommunityCreateApiClient(RequestContext httpClient, SessionContext session) {
        this.httpClient = httpClient;
        this.session = session;
    }

    public final Community create(CommunityCreateRequest request) throws ApiException {
        try {
            JSONObject json = call("/v1/communities", request.toJson()).getJSONObject("community");
            return new BasicCommunity(json.getString("id"), json.getString("name"), json.optString("iconUrl", null));
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }

    private JSONObject call(String path, JSONObject body) throws ApiException {
        HttpResponse response = this.httpClient.execute(new ApiRequest(this.session,
                this.session.getEndpoint().buildUrl(path), this.session.getSession().getAccessToken(), body));
        if (response.getStatusCode() != 200) {
            ErrorResponseHandler.throwIfError(ErrorResponseParser.parseErrorResponse(response.getBody()));
        }
        try {
            return new JSONObject(response.getBody()).getJSONObject("data");
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }
}
