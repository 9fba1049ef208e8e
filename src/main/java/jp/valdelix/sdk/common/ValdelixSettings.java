/*
 * Holds the SDK's process-wide settings in static fields. The UDID and user id are read from and
 * written to the preferences that Utils returns for the SDK_VALDELIX type, and those getters and
 * setters return null or do nothing while no preferences are returned. setContext supplies the
 * application context and the app's version name. The login flags form a set of SDK types guarded
 * by the class lock, and the initialized flag is volatile so a write on one thread is seen on
 * others.
 */
package jp.valdelix.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import jp.valdelix.sdk.common.network.ValdelixConnectionUtils;
import jp.valdelix.sdk.common.util.Utils;

import org.apache.http.message.BasicNameValuePair;

/**
 * SDKの設定値. The UDID and the user id are kept in the SDK's preferences, so they last across
 * starts; the rest lives for the process.
 */
public class ValdelixSettings {

    private static final String SDK_NAME = "valdelix_android";
    private static final String SDK_VERSION = "2.0.0";
    private static final int CONNECTION_TIMEOUT = 10000;
    private static final int SOCKET_TIMEOUT = 20000;
    private static final String PREF_KEY_UDID = "udid";
    private static final String PREF_KEY_USER_ID = "user_id";

    private static Context _context = null;
    private static String _appliId = null;
    private static String _appVersion = "";
    private static ValdelixConsts.Environment _environment = ValdelixConsts.Environment.RELEASE;
    private static String _userId = null;
    private static String _countryCode = null;
    private static boolean _isUdidReset = false;
    /**
     * Volatile because it is read and written without the class lock, unlike the login set.
     */
    private static volatile boolean _isInitialized = false;
    /**
     * EnumSet is not thread-safe by itself, so every access goes through the synchronized methods
     * at the end of the class.
     */
    private static final Set<ValdelixConstsForSDK.SdkType> _loggedIn = EnumSet.noneOf(ValdelixConstsForSDK.SdkType.class);

    public static Context getContext() {
        return _context;
    }

    /**
     * Keeps the application context and reads the app's version name from it.
     */
    public static void setContext(Context context) {
        // Keeping the application context means an activity passed in is not held by this static
        // field.
        _context = context.getApplicationContext();
        try {
            String v = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
            // A missing version name becomes empty, so getAppVersion never returns null.
            _appVersion = (v == null) ? "" : v;
        } catch (PackageManager.NameNotFoundException e) {
            _appVersion = "";
        }
    }

    public static String getAppliId() {
        return _appliId;
    }

    public static void setAppliId(String appliId) {
        _appliId = appliId;
    }

    public static String getAppVersion() {
        return _appVersion;
    }

    public static String getSDKName() {
        return SDK_NAME;
    }

    public static String getSDKVersion() {
        return SDK_VERSION;
    }

    public static int getConnectionTimeout() {
        return CONNECTION_TIMEOUT;
    }

    public static int getSocketTimeout() {
        return SOCKET_TIMEOUT;
    }

    public static ValdelixConsts.Environment getEnvironment() {
        return _environment;
    }

    public static void setEnvironment(ValdelixConsts.Environment environment) {
        _environment = environment;
    }

    public static boolean isDebug() {
        return false;
    }

    /**
     * false selects the POST form of the user-agent parameters; requestJson in ValdelixCore passes
     * true for its GET requests.
     */
    public static List<BasicNameValuePair> getUaParamsPOST() {
        return ValdelixConnectionUtils.getUserAgentParameters(false);
    }

    private static SharedPreferences prefs() {
        return Utils.getSDKSharedPreferences(ValdelixConstsForSDK.SdkType.SDK_VALDELIX);
    }

    public static String getUdid() {
        SharedPreferences p = prefs();
        // Returns null both when no preferences are available and when no UDID was stored.
        return (p == null) ? null : p.getString(PREF_KEY_UDID, null);
    }

    public static void setUdid(String udid) {
        SharedPreferences p = prefs();
        if (p != null) {
            // commit writes synchronously on the calling thread. With no preferences the UDID is
            // lost, because unlike the user id it has no in-memory copy.
            p.edit().putString(PREF_KEY_UDID, udid).commit();
        }
    }

    public static String getUserId() {
        SharedPreferences p = prefs();
        // The stored id is cached on the first read that finds one; while the stored value is
        // null, every call reads the preferences again.
        if (_userId == null && p != null) {
            _userId = p.getString(PREF_KEY_USER_ID, null);
        }
        return _userId;
    }

    /**
     * The id is kept in memory at once and stored when the SDK has its context.
     */
    public static void setUserId(String userId) {
        // Set in memory before the write, so getUserId returns it even when no preferences exist.
        _userId = userId;
        SharedPreferences p = prefs();
        if (p != null) {
            p.edit().putString(PREF_KEY_USER_ID, userId).commit();
        }
    }

    public static boolean isUdidReset() {
        return _isUdidReset;
    }

    public static void setIsUdidReset(boolean reset) {
        _isUdidReset = reset;
    }

    public static String getCountryCode() {
        return _countryCode;
    }

    public static void setCountryCode(String countryCode) {
        _countryCode = countryCode;
    }

    public static boolean isInitialized() {
        return _isInitialized;
    }

    public static void setInitialized(boolean initialized) {
        _isInitialized = initialized;
    }

    public static synchronized boolean isLogin(ValdelixConstsForSDK.SdkType type) {
        // Example: after setIsLogin(SDK_REWARD), isLogin(SDK_REWARD) is true and
        // isLogin(SDK_RECOMMEND) stays false. ValdelixCore.waitForLogin starts a session only in
        // the false case.
        return _loggedIn.contains(type);
    }

    public static synchronized void setIsLogin(ValdelixConstsForSDK.SdkType type) {
        // Adding a type that is already present changes nothing.
        _loggedIn.add(type);
    }

    /** Drops the login state of every SDK type. */
    public static synchronized void clearIsLogin() {
        _loggedIn.clear();
    }
}
