package jp.obririx.android.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One preferences file for the whole app, so the token refresh service and the registration
 * started from the activity read and write the same values.
 */
public class PreferencesHelper {

    private static final String PREFERENCES_NAME = "jp.obririx.android.common.utils";

    private final SharedPreferences mPreferences;

    public PreferencesHelper(Context context) {
        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns the literal "" when the key is missing.
     */
    public String getString(String key) {
        return mPreferences.getString(key, "");
    }

    public boolean getBoolean(String key) {
        // Returns false when the key is missing.
        return mPreferences.getBoolean(key, false);
    }

    public void setString(String key, String value) {
        // commit writes to disk before returning, so the value is stored when the call ends; the
        // calling thread waits meanwhile.
        mPreferences.edit().putString(key, value).commit();
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }
}
