/*
 * Reads data.broadcastable from a success body, returning CREATE_ENABLE when it is true and
 * otherwise mapping data.cause through BroadcastableCause.fromValue.
 */
package jp.solveren.android.sdk.program;

import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;

import org.json.JSONException;
import org.json.JSONObject;

public final class BroadcastableParser {

    public static BroadcastableCause parseBroadcastable(String json) throws InvalidResponseException {
        try {
            JSONObject data = new JSONObject(json).getJSONObject("data");
            // cause is read only when broadcastable is false; a missing cause then, or any
            // malformed JSON, becomes InvalidResponseException.
            return data.getBoolean("broadcastable") ? BroadcastableCause.CREATE_ENABLE : BroadcastableCause.fromValue(data.getString("cause"));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }
}
