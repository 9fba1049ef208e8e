/*
 * Holds reward-SDK constants: two shared-preference key names, each built by passing fixed strings
 * to EncryptionUtils.encryptAES128, plus the SDK type tag.
 */
package jp.valdelix.sdk.reward;

import jp.valdelix.sdk.common.ValdelixConstsForSDK;
import jp.valdelix.sdk.common.util.EncryptionUtils;

public class RewardNetworkConsts extends ValdelixConstsForSDK {

  public static final String initializeFlgEncKey = "RewardInitializedFlg";
  /**
   * Each call recomputes the encrypted key; no result is cached.
   */
  public static final String getSharedPrefKeyInitializeFlg() {
    return EncryptionUtils.encryptAES128(initializeFlgEncKey, "InitializedFlg");
  }

  public static final String campaignFlgEncKey = "RewardCampaignFlg";
  public static final String getSharedPrefKeyCampaingFlg() {
    return EncryptionUtils.encryptAES128(campaignFlgEncKey, "CampaignFlg");
  }

  /**
   * Not final, so other code can reassign it.
   */
  public static ValdelixConstsForSDK.SdkType sdkType = ValdelixConstsForSDK.SdkType.SDK_REWARD;

}
