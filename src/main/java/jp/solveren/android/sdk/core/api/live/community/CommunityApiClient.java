/*
 * Loads the communities the signed-in user may broadcast in, building a BasicCommunity from each
 * entry of the reply's communities array. RequestContext.call sends the GET with the session's
 * token and returns the data object, so this class only maps JSON to objects.
 */
package jp.solveren.android.sdk.core.api.live.community;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;

/**
 * GET /v1/user/communities: {"data":{"communities":[{"id","name","iconUrl"}]}}.
 */
public final class CommunityApiClient implements CommunityApi {

    private final RequestContext httpClient;

    private final SessionContext session;

    public CommunityApiClient(RequestContext httpClient, SessionContext session) {
        this.httpClient = httpClient;
        this.session = session;
    }

    @Override
    public final List<Community> getCommunities() throws ApiException {
        try {
            JSONArray array = this.httpClient.call(this.session, "/v1/user/communities", null).getJSONArray("communities");
            List<Community> communities = new ArrayList<Community>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.getJSONObject(i);
                // id and name are required, and a missing one aborts the whole list with an
                // ApiException; a missing iconUrl yields null rather than a string.
                communities.add(new BasicCommunity(json.getString("id"), json.getString("name"), json.optString("iconUrl", null)));
            }
            return communities;
        } catch (JSONException exception) {
            throw new ApiException(exception.getMessage());
        }
    }
}
