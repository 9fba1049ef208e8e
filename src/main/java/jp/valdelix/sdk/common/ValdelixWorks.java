package jp.valdelix.sdk.common;

import android.content.SharedPreferences;

/**
 * Per-core work state: its preferences, and the request codes of the SDK's activities.
 */
public class ValdelixWorks {

    /** KonamiIab*Activity.RC_IAB_REQUEST shares the host activity's onActivityResult. */
    private static final int RESERVED_REQUEST_CODE = 10573;
    /**
     * The first code handed out is 0x5601. After 0xFFFF the counter wraps to 0.
     */
    private static int _requestCode = 0x5600;

    private SharedPreferences _prefs;

    /**
     * @return a new request code in 0..0xFFFF, never the billing one
     */
    public static synchronized int getRequestCode() {
        do {
            // For example, 10572 steps to 10573, which is skipped, so 10574 is returned.
            _requestCode = (_requestCode + 1) & 0xFFFF;
        } while (_requestCode == RESERVED_REQUEST_CODE);
        return _requestCode;
    }

    public void setSharedPreferences(SharedPreferences prefs) {
        _prefs = prefs;
    }

    public String getSharedPrefs(String key) {
        // Returns null until preferences are set, and also for an absent key.
        return (_prefs == null) ? null : _prefs.getString(key, null);
    }

    public void putSharedPrefs(String key, String value) {
        if (_prefs != null) {
            _prefs.edit().putString(key, value).commit();
        }
    }
}
