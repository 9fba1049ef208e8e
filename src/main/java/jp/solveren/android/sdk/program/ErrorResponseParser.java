/*
 * Reads a server error body into an ErrorResponse, turning any malformed shape into
 * InvalidResponseException.
 */
package jp.solveren.android.sdk.program;

import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;
import jp.solveren.android.sdk.internal.core.util.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ErrorResponseParser {

    /**
     * Reads an error body {"error":{"code":..., "message":...}}. The code is required, the message
     * is optional.
     */
    public static ErrorResponse parseErrorResponse(String json) throws InvalidResponseException {
        try {
            JSONObject error = new JSONObject(json).getJSONObject("error");
            // A missing code still throws through getString. An absent or null message reaches
            // ErrorResponse as null, and an empty one stays empty.
            return new ErrorResponse(error.getString("code"), JsonUtils.optString(error, "message"));
        } catch (JSONException exception) {
            throw new InvalidResponseException();
        }
    }
}
