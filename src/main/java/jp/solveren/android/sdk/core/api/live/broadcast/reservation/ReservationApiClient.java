/*
 * Fetches the signed-in user's on-air and upcoming programs and turns each entry of the reply into
 * a Reservation holding only its program id. The shared RequestContext sends the request with the
 * session's access token and unwraps the reply's data object, so this client only walks the
 * reservations array.
 */
package jp.solveren.android.sdk.core.api.live.broadcast.reservation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;

/**
 * GET /v1/user/reservations: {"data":{"reservations":[{"programId"}]}}.
 */
public final class ReservationApiClient implements ReservationApi {

    private final RequestContext httpClient;

    private final SessionContext session;

    public ReservationApiClient(RequestContext httpClient, SessionContext session) {
        this.httpClient = httpClient;
        this.session = session;
    }

    @Override
    public final List<Reservation> getReservations() throws ApiException {
        try {
            // A null body makes the call a GET, and call throws on any non-200 reply before the
            // array is read.
            JSONArray array = this.httpClient.call(this.session, "/v1/user/reservations", null).getJSONArray("reservations");
            List<Reservation> reservations = new ArrayList<Reservation>();
            for (int i = 0; i < array.length(); i++) {
                reservations.add(new Reservation(array.getJSONObject(i).getString("programId")));
            }
            return reservations;
        } catch (JSONException exception) {
            // A missing reservations array or programId ends the whole call here, surfacing as an
            // ApiException with code UNKNOWN.
            throw new ApiException(exception.getMessage());
        }
    }
}
