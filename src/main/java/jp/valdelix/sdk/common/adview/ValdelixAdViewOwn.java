/*
 * Holds the server's own-ad list as one JSON object, both in a static field and as a string in the
 * recommend preferences, and reads the ads from its "ads" array. The in-memory copy wins. When it
 * is absent, getAds parses the stored string on each call without putting it back in memory, so
 * the ads outlive clearAllData until removeJsonCache runs. The methods that touch the field lock
 * on the class.
 */
package jp.valdelix.sdk.common.adview;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;
import jp.valdelix.sdk.common.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The own (native) ad data: the server's own-ad list, in memory and stored as JSON.
 */
public class ValdelixAdViewOwn {

    private static final String PREF_KEY_JSON = "own_ad_json";

    private static JSONObject _data = null;

    /**
     * True only for data set in this process; stored JSON alone does not count.
     */
    public static synchronized boolean IsInitialize() {
        return _data != null;
    }

    public static synchronized void setData(JSONObject data) {
        _data = data;
        SharedPreferences prefs = Utils.getSDKSharedPreferences(SdkType.SDK_RECOMMEND);
        if (prefs != null) {
            // commit writes synchronously, so the string is stored by the time setData returns.
            prefs.edit().putString(PREF_KEY_JSON, data.toString()).commit();
        }
    }

    public static synchronized void clearAllData() {
        _data = null;
    }

    public static void removeJsonCache() {
        SharedPreferences prefs = Utils.getSDKSharedPreferences(SdkType.SDK_RECOMMEND);
        if (prefs != null) {
            prefs.edit().remove(PREF_KEY_JSON).commit();
        }
    }

    /**
     * @return the ads of the data in memory, or of the stored JSON; empty when there is neither
     */
    public static synchronized List<JSONObject> getAds() {
        List<JSONObject> ads = new ArrayList<JSONObject>();
        JSONObject data = _data;
        if (data == null) {
            SharedPreferences prefs = Utils.getSDKSharedPreferences(SdkType.SDK_RECOMMEND);
            String json = (prefs == null) ? null : prefs.getString(PREF_KEY_JSON, null);
            try {
                // A stored string that cannot be parsed is treated like no data and yields an
                // empty list.
                data = (json == null) ? null : new JSONObject(json);
            } catch (JSONException e) {
                data = null;
            }
        }
        JSONArray list = (data == null) ? null : data.optJSONArray("ads");
        for (int i = 0; list != null && i < list.length(); i++) {
            ads.add(list.optJSONObject(i));
        }
        return ads;
    }

    /**
     * @return the ad with this app id and creative id, or null
     */
    public static JSONObject findAd(String appliIdTo, String creativeId) {
        for (JSONObject ad : getAds()) {
            // Both ids must match exactly as strings, and the first match in list order wins.
            if (ad.optString("appli_id").equals(appliIdTo) && ad.optString("creative_id").equals(creativeId)) {
                return ad;
            }
        }
        return null;
    }
}
