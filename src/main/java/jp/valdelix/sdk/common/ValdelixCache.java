package jp.valdelix.sdk.common;

import jp.valdelix.sdk.common.adview.ValdelixAdViewOwn;
import jp.valdelix.sdk.reward.RewardNetworkCore;

/**
 * Clears what the SDK has cached from the server.
 */
public class ValdelixCache {

    /**
     * Clears both copies of the own-ad data so getAds() cannot fall back to the stored one.
     */
    public static void removeAllCache() {
        ValdelixAdViewOwn.clearAllData();
        ValdelixAdViewOwn.removeJsonCache();
        RewardNetworkCore.clearCampaignList();
    }
}
