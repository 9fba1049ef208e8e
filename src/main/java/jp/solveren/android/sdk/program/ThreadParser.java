/*
 * Turns a threads reply into a list of ProgramThread, one per array entry in server order. Any
 * malformed part becomes InvalidResponseException.
 */
package jp.solveren.android.sdk.program;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ThreadParser {

    /**
     * Reads {"data":{"threads":[{"id":..., "messageServerUrl":...}]}}; both fields are required.
     */
    public static List<ProgramThread> parseThreads(String json) throws InvalidResponseException {
        try {
            JSONArray threadsJson = new JSONObject(json).getJSONObject("data").getJSONArray("threads");
            // An empty threads array gives an empty list rather than an error.
            List<ProgramThread> threads = new ArrayList<ProgramThread>();
            for (int i = 0; i < threadsJson.length(); i++) {
                JSONObject threadJson = threadsJson.getJSONObject(i);
                // A missing id or messageServerUrl in any entry fails the whole call, and no
                // partial list is returned.
                threads.add(new ProgramThread(threadJson.getString("id"), threadJson.getString("messageServerUrl")));
            }
            return threads;
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }
}
