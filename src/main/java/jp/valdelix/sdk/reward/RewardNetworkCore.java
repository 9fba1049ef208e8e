/*
 * Network core bound to the reward type, plus static access to the campaign list, a JSON array
 * string stored under the campaign key in the reward preferences. RewardNetwork writes the list
 * from server replies and reads it to find installed campaign apps. Before the SDK has a context,
 * each accessor does nothing or answers empty or false.
 */
package jp.valdelix.sdk.reward;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixCore;
import jp.valdelix.sdk.common.ValdelixWorks;
import jp.valdelix.sdk.common.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Network core of the reward SDK. It keeps the server's list of reward campaigns (app id and
 * package of each) under the campaign key.
 */
public class RewardNetworkCore extends ValdelixCore {

    public RewardNetworkCore() {
        _work = new ValdelixWorks();
        _sdkType = RewardNetworkConsts.sdkType;
        // Each instance gets its own work object on the reward preferences.
        _work.setSharedPreferences(Utils.getSDKSharedPreferences(_sdkType));
    }

    private static SharedPreferences prefs() {
        return Utils.getSDKSharedPreferences(RewardNetworkConsts.sdkType);
    }

    public static boolean hasCampaignList() {
        SharedPreferences prefs = prefs();
        // Only the key's presence counts, so a stored empty array still means a list exists.
        return prefs != null && prefs.contains(RewardNetworkConsts.getSharedPrefKeyCampaingFlg());
    }

    public static void setCampaignList(JSONArray list) {
        SharedPreferences prefs = prefs();
        // A null list is ignored, so only clearCampaignList removes a stored one.
        if (prefs != null && list != null) {
            prefs.edit().putString(RewardNetworkConsts.getSharedPrefKeyCampaingFlg(), list.toString()).commit();
        }
    }

    public static void clearCampaignList() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().remove(RewardNetworkConsts.getSharedPrefKeyCampaingFlg()).commit();
        }
    }

    /**
     * @return the app ids of the campaigns whose apps are installed; never null
     */
    public static List<String> getInstalledAppliIdList() {
        List<String> installed = new ArrayList<String>();
        SharedPreferences prefs = prefs();
        String json = (prefs == null) ? null : prefs.getString(RewardNetworkConsts.getSharedPrefKeyCampaingFlg(), null);
        try {
            // No stored string gives an empty array, and a string that cannot be parsed throws and
            // returns an empty list.
            JSONArray list = (json == null) ? new JSONArray() : new JSONArray(json);
            for (int i = 0; i < list.length(); i++) {
                // An entry that is not an object throws JSONException, which ends the scan with
                // only the ids found before it.
                if (Utils.isInstalledAppli(list.getJSONObject(i).optString("package"))) {
                    installed.add(list.getJSONObject(i).optString("appli_id"));
                }
            }
        } catch (JSONException e) {
            // a broken list counts as empty
        }
        return installed;
    }
}
