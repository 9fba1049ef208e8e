/*
 * Parses a statistics reply into StatisticsCountsImpl, turning a missing key, wrong type or bad
 * JSON into InvalidResponseException.
 */
package jp.solveren.android.sdk.program;

import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class StatisticsJsonParser {

    /**
     * Reads {"data":{"watchCount":..., "commentCount":..., "timeshiftReservationCount":...}}.
     */
    public static StatisticsCounts parseStatistics(String json) throws InvalidResponseException {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            // Each count is required, so one missing key fails the whole parse instead of
            // defaulting to zero.
            return new StatisticsCountsImpl(data.getInt("watchCount"), data.getInt("commentCount"), data.getInt("timeshiftReservationCount"));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }
}
