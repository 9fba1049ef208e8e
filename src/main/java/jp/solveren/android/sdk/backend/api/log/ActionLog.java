package jp.solveren.android.sdk.backend.api.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One user action that ActionLogTask reports to the server.
 */
public abstract class ActionLog {

    /**
     * The log as the JSON body of its request.
     */
    public abstract JSONObject toJson() throws JSONException;
}
