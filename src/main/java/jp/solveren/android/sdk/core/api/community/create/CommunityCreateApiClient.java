/*
 * Creates a community by sending the request's JSON through the shared RequestContext and reading
 * the "community" object from the result that call returns.
 */
package jp.solveren.android.sdk.core.api.community.create;

import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.api.live.community.BasicCommunity;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;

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
            // The community object is looked up in the object that call returns, which the class
            // comment shows inside "data".
            JSONObject json = this.httpClient.call(this.session, "/v1/communities", request.toJson()).getJSONObject("community");
            // id and name are required, so a missing one throws a JSONException, which is rethrown
            // as an ApiException. iconUrl is optional and comes out as null when it is absent.
            return new BasicCommunity(json.getString("id"), json.getString("name"), json.optString("iconUrl", null));
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }
}
