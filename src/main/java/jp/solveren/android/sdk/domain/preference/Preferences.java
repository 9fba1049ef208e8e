/*
 * Wraps one private SharedPreferences file per Type. Reads go through getBoolean; writes go
 * through the returned Editor, which the caller must commit or apply.
 */
package jp.solveren.android.sdk.domain.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * One of the SDK's own preference files in the app's SharedPreferences.
 */
public final class Preferences {

    public enum Type {
        LIVE_WALKTHROUGH
    }

    private final SharedPreferences preferences;

    public Preferences(Context context, Type type) {
        // Locale.US keeps the file name the same whatever the device's locale; LIVE_WALKTHROUGH
        // gives "niconico_sdk_live_walkthrough".
        this.preferences = context.getSharedPreferences("niconico_sdk_" + type.name().toLowerCase(Locale.US), Context.MODE_PRIVATE);
    }

    public final boolean getBoolean(String key, boolean defaultValue) {
        return this.preferences.getBoolean(key, defaultValue);
    }

    public final SharedPreferences.Editor edit() {
        return this.preferences.edit();
    }
}
