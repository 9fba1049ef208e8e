package jp.solveren.android.sdk.core.api.live.broadcast.reservation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponseHandler;
import jp.solveren.android.sdk.program.ErrorResponseParser;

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
            JSONArray array = call("/v1/user/reservations", null).getJSONArray("reservations");
            List<Reservation> reservations = new ArrayList<Reservation>();
            for (int i = 0; i < array.length(); i++) {
                reservations.add(new Reservation(array.getJSONObject(i).getString("programId")));
            }
            return reservations;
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
