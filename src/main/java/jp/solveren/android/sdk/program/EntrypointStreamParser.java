/*
 * Turns an entrypoint-streams reply body into a list of EntrypointStream objects in server order.
 * Any malformed shape becomes InvalidResponseException.
 */
package jp.solveren.android.sdk.program;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EntrypointStreamParser {

    /**
     * Reads {"data":{"entrypointStreams":[{"url":..., "streamKey":...}]}}; both fields are required.
     */
    public static List<EntrypointStream> parseEntrypointStreams(String json) throws InvalidResponseException {
        try {
            JSONArray streamsJson = new JSONObject(json).getJSONObject("data").getJSONArray("entrypointStreams");
            // An empty entrypointStreams array yields an empty list, not an error.
            List<EntrypointStream> streams = new ArrayList<EntrypointStream>();
            for (int i = 0; i < streamsJson.length(); i++) {
                JSONObject streamJson = streamsJson.getJSONObject(i);
                // getString throws when a key is missing, so one bad entry fails the whole list
                // rather than being skipped.
                streams.add(new EntrypointStream(streamJson.getString("url"), streamJson.getString("streamKey")));
            }
            return streams;
        } catch (JSONException exception) {
            // The JSONException is dropped here, so callers see only the fixed "invalid response"
            // message.
            throw new InvalidResponseException();
        }
    }
}
