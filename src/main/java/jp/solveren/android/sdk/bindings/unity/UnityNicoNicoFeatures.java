package jp.solveren.android.sdk.bindings.unity;

import jp.solveren.android.sdk.NicoNicoFeatures;
import jp.solveren.android.sdk.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the features Unity passes as a JSON object of booleans (camera, comment, snsPost); a
 * missing key, an empty or a malformed string keeps the default (on).
 */
public final class UnityNicoNicoFeatures {
    private UnityNicoNicoFeatures() {
    }

    public static NicoNicoFeatures createFeatures(String featuresString) {
        NicoNicoFeatures features = new NicoNicoFeatures();
        // Null or empty skips parsing and keeps every feature on.
        if (featuresString == null || featuresString.isEmpty()) {
            return features;
        }
        try {
            JSONObject json = new JSONObject(featuresString);
            // A missing key, or a value optBoolean cannot read as a boolean, keeps true.
            features.setCameraEnabled(json.optBoolean("camera", true));
            features.setCommentEnabled(json.optBoolean("comment", true));
            features.setSnsPostEnabled(json.optBoolean("snsPost", true));
        } catch (JSONException e) {
            Logger.w(UnityWrapper.logTag, "invalid features: " + featuresString);
        }
        return features;
    }
}
