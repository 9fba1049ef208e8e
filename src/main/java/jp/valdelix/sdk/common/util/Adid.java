/*
 * Writes one JSON record of the followed ad (source ad id, country, category, ad type and time) to
 * the "adid" key of the type's preferences. Each write replaces the last, and nothing is written
 * before the SDK has a context.
 */
package jp.valdelix.sdk.common.util;

import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import jp.valdelix.sdk.common.ValdelixConstsForSDK;

/**
 * Records the ad a user followed to the store, in the SDK type's preferences, so the install can
 * be credited to it.
 */
public class Adid {

    public static final String PREF_KEY_ADID = "adid";

    private ValdelixConstsForSDK.SdkType _sdkType;

    public Adid(ValdelixConstsForSDK.SdkType sdkType) {
        _sdkType = sdkType;
    }

    public void writeAdId(String adIdFrom, String countryCode, String categoryId, String adType) {
        SharedPreferences prefs = Utils.getSDKSharedPreferences(_sdkType);
        if (prefs == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("ad_id_from", adIdFrom);
            json.put("country_code", countryCode);
            json.put("category_id", categoryId);
            json.put("ad_type", adType);
            // Epoch milliseconds at write time, so a later reader can tell how old the record is.
            json.put("time", System.currentTimeMillis());
            prefs.edit().putString(PREF_KEY_ADID, json.toString()).commit();
        } catch (JSONException e) {
            LogUtils.printStackTrace(e);
        }
    }
}
