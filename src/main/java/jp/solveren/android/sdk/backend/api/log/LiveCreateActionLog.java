/*
 * A log of a live program being created, posted as a JSON object whose action is "live_create".
 */
package jp.solveren.android.sdk.backend.api.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A live program being created or resumed, with the devices it uses and the user's account kind.
 */
public final class LiveCreateActionLog extends ActionLog {

    public enum DeviceUsage {
        BOTH,
        CAMERA_ONLY,
        MIC_ONLY,
        OFF
    }

    public enum Mode {
        DEFAULT
    }

    private final DeviceUsage deviceUsage;

    private final Mode mode;

    private final boolean premium;

    public LiveCreateActionLog(DeviceUsage deviceUsage, Mode mode, boolean premium) {
        this.deviceUsage = deviceUsage;
        this.mode = mode;
        this.premium = premium;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // Enums are sent by name, so BOTH becomes "BOTH"; renaming a constant changes the wire
        // value, and a null deviceUsage or mode fails here with NullPointerException rather than
        // in the constructor.
        return new JSONObject().put("action", "live_create").put("deviceUsage", this.deviceUsage.name())
                .put("mode", this.mode.name()).put("premium", this.premium);
    }
}
