package jp.solveren.android.sdk.internal.core.util;

import org.json.JSONObject;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The string value, or null when the key is missing or null (org.json's optString gives "").
     */
    public static String optString(JSONObject json, String key) {
        // A key that is present with an empty string still gives "", not null.
        return json.isNull(key) ? null : json.optString(key);
    }
}
