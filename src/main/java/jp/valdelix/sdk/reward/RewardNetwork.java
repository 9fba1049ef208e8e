/*
 * Entry points of the reward SDK: opening the offer wall as a full-screen view over the activity's
 * content, and two status queries whose replies also refresh the stored campaign list in
 * RewardNetworkCore. getAllInstallFlg depends on that list, because it reads from it the installed
 * app ids it sends.
 */
package jp.valdelix.sdk.reward;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.valdelix.sdk.common.ValdelixApiUrl;
import jp.valdelix.sdk.common.ValdelixConsts.AdModel;
import jp.valdelix.sdk.common.ValdelixListenerContainer;
import jp.valdelix.sdk.common.ValdelixWebViewListener3;
import jp.valdelix.sdk.common.adview.ValdelixAdViewScreen;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * リワード: the offer wall and its statuses.
 */
public class RewardNetwork {

    public static void openAdScreen(Activity activity, Integer requestCode, String adLocation, ValdelixWebViewListener3 listener) {
        // Builds the same kind of full-size wrapper as RecommendNetwork.makeWrapper, which is
        // package-private and so cannot be called from this package.
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        RelativeLayout wrapper = new RelativeLayout(activity);
        content.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ValdelixAdViewScreen view = new ValdelixAdViewScreen(activity, RewardNetworkConsts.sdkType, new ValdelixListenerContainer(listener));
        view.openAdArea(wrapper, null, AdModel.REWARDVIEW, adLocation, null);
    }

    /** handler gets Integer 1 (campaigns to show) or 0. */
    public static void getAdStatus(final ValdelixNetworkHandler handler) {
        new RewardNetworkCore().requestJson(ValdelixApiUrl.URL.REWARD_AD_STATUS.getUrl(), new ArrayList<BasicNameValuePair>(), new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                // Stored as a side effect. A reply without "appli_list" leaves the stored list as
                // it was, because setCampaignList ignores null.
                RewardNetworkCore.setCampaignList(json.optJSONArray("appli_list"));
                handler.onSuccess(Integer.valueOf(json.optInt("ad_status")));
            }

            @Override
            public void onFailure(Throwable e) {
                handler.onFailure(e);
            }
        });
    }

    /**
     * handler gets "1" when every campaign's app is installed, else "0". The installed apps are
     * found from the campaign list, so without one the list is fetched first.
     */
    public static void getAllInstallFlg(final ValdelixNetworkHandler handler) {
        // Read before the request, so a first call without a list knows to run again once the
        // reply has stored one.
        final boolean hadList = RewardNetworkCore.hasCampaignList();
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        for (String appliId : RewardNetworkCore.getInstalledAppliIdList()) {
            // Each installed id goes as a repeated array-style parameter; with no stored list,
            // none are sent.
            params.add(new BasicNameValuePair("appli_id_list[]", appliId));
        }
        new RewardNetworkCore().requestJson(ValdelixApiUrl.URL.REWARD_ALL_INSTALL_FLG.getUrl(), params, new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                RewardNetworkCore.setCampaignList(json.optJSONArray("appli_list"));
                if (!hadList) {
                    // The second call reads the new list and sends the real installed ids, and its
                    // answer is the one the handler gets.
                    getAllInstallFlg(handler);
                    return;
                }
                // The result is normalized: "1", or a number 1 that optString turns into "1",
                // gives "1"; anything else, including a missing key, gives "0".
                handler.onSuccess("1".equals(json.optString("all_install_flg")) ? "1" : "0");
            }

            @Override
            public void onFailure(Throwable e) {
                handler.onFailure(e);
            }
        });
    }
}
