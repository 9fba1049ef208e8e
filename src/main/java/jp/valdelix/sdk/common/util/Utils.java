/*
 * Static helpers that reach Android through the context held by ValdelixSettings: per-type
 * preference files, package checks, the init flag, key removal in the common preferences, and a
 * clock string. Before a context is set, the helpers that need one return null or false, or do
 * nothing.
 */
package jp.valdelix.sdk.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.ValdelixSettings;

/**
 * Small helpers of the SDK.
 */
public class Utils {

    /**
     * @return the preferences of one SDK type, or null before the SDK has its context
     */
    public static SharedPreferences getSDKSharedPreferences(ValdelixConstsForSDK.SdkType sdkType) {
        Context context = ValdelixSettings.getContext();
        if (context == null) {
            return null;
        }
        // Each type gets its own private file, named "valdelix_" followed by its type name.
        return context.getSharedPreferences("valdelix_" + sdkType.getTypeName(), Context.MODE_PRIVATE);
    }

    public static boolean isInstalledAppli(String packageName) {
        Context context = ValdelixSettings.getContext();
        if (context == null || packageName == null) {
            return false;
        }
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed,
            // which maps to false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isSDKInitialized() {
        return ValdelixSettings.isInitialized();
    }

    public static void removeSharedPreferenceData(String key) {
        // Only the SDK_VALDELIX file is touched; keys in the other types' files stay.
        SharedPreferences prefs = getSDKSharedPreferences(ValdelixConstsForSDK.SdkType.SDK_VALDELIX);
        if (prefs != null) {
            prefs.edit().remove(key).commit();
        }
    }

    public static String getTimeString() {
        // Local time with milliseconds, such as "09:05:03.042"; Locale.US keeps the digits ASCII.
        return new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(new Date());
    }
}
