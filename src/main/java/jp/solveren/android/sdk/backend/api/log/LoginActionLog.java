package jp.solveren.android.sdk.backend.api.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A step of the sign-in flow: the login view shown, a login, an OAuth authorisation, a profile
 * registration, or the plain session check (DEFAULT).
 */
public final class LoginActionLog extends ActionLog {

    public enum Type {
        LOGIN_VIEW,
        LOGIN,
        OAUTH,
        PROFILE,
        DEFAULT
    }

    private final Type type;

    public LoginActionLog(Type type) {
        this.type = type;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        // The type's name is sent as it is, and a null type throws NullPointerException.
        return new JSONObject().put("action", "login").put("type", this.type.name());
    }
}
