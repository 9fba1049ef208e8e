/*
 * Binds the shared network core to the recommend type, and works out from the own-ad list which
 * advertised apps are already installed.
 */
package jp.valdelix.sdk.recommend;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.ValdelixCore;
import jp.valdelix.sdk.common.ValdelixWorks;
import jp.valdelix.sdk.common.adview.ValdelixAdViewOwn;
import jp.valdelix.sdk.common.util.Utils;

import org.json.JSONObject;

/**
 * Network core of the recommend SDK.
 */
public class RecommendNetworkCore extends ValdelixCore {

    public RecommendNetworkCore() {
        _work = new ValdelixWorks();
        _sdkType = ValdelixConstsForSDK.SdkType.SDK_RECOMMEND;
        // Each instance gets its own work object on the recommend preferences, which are null
        // before the SDK has a context.
        _work.setSharedPreferences(Utils.getSDKSharedPreferences(_sdkType));
    }

    /**
     * @return the ad ids of the own-ad list whose apps are installed; never null
     */
    public static List<String> getInstalledAdidList() {
        List<String> list = new ArrayList<String>();
        for (JSONObject ad : ValdelixAdViewOwn.getAds()) {
            if (Utils.isInstalledAppli(ad.optString("package"))) {
                // getAds falls back to the stored JSON, so this still works after clearAllData;
                // with no data at all the list is empty.
                list.add(ad.optString("ad_id"));
            }
        }
        return list;
    }
}
