/*
 * Entry points of the recommend SDK. The open methods create a recommend ad view (a plain area, a
 * full-screen screen or an interstitial) and load it into a fresh RelativeLayout, added over the
 * activity's content or into a given parent. Closing and visibility calls find the current area
 * through ValdelixAdViewUtils. Status and count queries go through a new RecommendNetworkCore and
 * unwrap one integer from the JSON reply. The own-ad methods look the ad up in ValdelixAdViewOwn,
 * which makeNativeAdDataCache fills, then post impression or click events through
 * AnalysisNetworkCore; a click then launches the app or opens the store.
 */
package jp.valdelix.sdk.recommend;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jp.valdelix.sdk.analysis.AnalysisNetworkCore;
import jp.valdelix.sdk.common.ValdelixApiUrl;
import jp.valdelix.sdk.common.ValdelixConsts.AdModel;
import jp.valdelix.sdk.common.ValdelixConsts.AdVerticalAlign;
import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;
import jp.valdelix.sdk.common.ValdelixCore;
import jp.valdelix.sdk.common.ValdelixErrors;
import jp.valdelix.sdk.common.ValdelixException;
import jp.valdelix.sdk.common.ValdelixListenerContainer;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.ValdelixWebViewActivity;
import jp.valdelix.sdk.common.ValdelixWebViewListener3;
import jp.valdelix.sdk.common.ValdelixWorks;
import jp.valdelix.sdk.common.adview.ValdelixAdViewCore;
import jp.valdelix.sdk.common.adview.ValdelixAdViewInterstitial;
import jp.valdelix.sdk.common.adview.ValdelixAdViewOwn;
import jp.valdelix.sdk.common.adview.ValdelixAdViewScreen;
import jp.valdelix.sdk.common.adview.ValdelixAdViewUtils;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;
import jp.valdelix.sdk.common.util.Adid;
import jp.valdelix.sdk.common.util.Utils;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * おすすめ: the recommend list, area and interstitials, their statuses, and the own ads.
 */
public class RecommendNetwork {

    /** The system value of own-ad posts. */
    private static final String SYSTEM = "android";

    /**
     * A new layout over the activity's content (or in the given parent) that holds one ad view;
     * closing the view removes it.
     */
    static ViewGroup makeWrapper(Activity activity, ViewGroup parent) {
        // Without a parent the wrapper covers the activity's content view, which is what the
        // full-screen views are given.
        if (parent == null) {
            parent = (ViewGroup) activity.findViewById(android.R.id.content);
        }
        RelativeLayout wrapper = new RelativeLayout(activity);
        // MATCH_PARENT in both directions makes the wrapper fill its parent, and margin and
        // alignment are left to openAdArea.
        parent.addView(wrapper, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return wrapper;
    }

    public static void openAdScreen(Activity activity, Integer requestCode, AdModel adModel, String adLocation, ValdelixWebViewListener3 listener) {
        // The screen fills its wrapper, so margin and alignment are passed as null.
        ValdelixAdViewScreen view = new ValdelixAdViewScreen(activity, SdkType.SDK_RECOMMEND, new ValdelixListenerContainer(listener));
        view.openAdArea(makeWrapper(activity, null), null, adModel, adLocation, null);
    }

    public static void openAdArea(Activity activity, ViewGroup parent, Integer requestCode, Rect margin, AdModel adModel,
            String adLocation, AdVerticalAlign vAlign, ValdelixWebViewListener3 listener) {
        // A plain core view is not full screen, so getAdArea can later find it for closeAdArea and
        // setAdAreaVisible.
        ValdelixAdViewCore view = new ValdelixAdViewCore(activity, SdkType.SDK_RECOMMEND, new ValdelixListenerContainer(listener));
        view.openAdArea(makeWrapper(activity, parent), margin, adModel, adLocation, vAlign);
    }

    public static void closeAdArea(Activity activity, ViewGroup parent) {
        // The view comes from the per-type registry, as the last non-full-screen recommend view
        // opened, rather than from parent; with no open area nothing happens.
        ValdelixAdViewCore view = ValdelixAdViewUtils.getAdArea(SdkType.SDK_RECOMMEND);
        if (view != null) {
            view.close();
        }
    }

    /**
     * Before the area has loaded, the value is only recorded and applied when it has.
     */
    public static void setAdAreaVisible(Activity activity, ViewGroup parent, boolean visible) {
        ValdelixAdViewCore view = ValdelixAdViewUtils.getAdArea(SdkType.SDK_RECOMMEND);
        if (view != null) {
            // GONE rather than INVISIBLE, so a hidden area also gives up its layout space.
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public static void openInterstitial(Activity activity, String adLocation, ValdelixWebViewListener3 listener) {
        ValdelixAdViewInterstitial view = new ValdelixAdViewInterstitial(activity, SdkType.SDK_RECOMMEND, new ValdelixListenerContainer(listener));
        // Takes the same path as openAdScreen; only the ad model passed differs.
        view.openAdArea(makeWrapper(activity, null), null, AdModel.INTERSTITIAL, adLocation, null);
    }

    /**
     * The movie interstitial page starts its movie through a movie link (openVideoActivty).
     */
    public static void openInterstitialMovie(Activity activity, String adLocation, ValdelixWebViewListener3 listener) {
        ValdelixAdViewInterstitial view = new ValdelixAdViewInterstitial(activity, SdkType.SDK_RECOMMEND, new ValdelixListenerContainer(listener));
        view.openAdArea(makeWrapper(activity, null), null, AdModel.INTERSTITIAL_MOVIE, adLocation, null);
    }

    /**
     * Plays the movie of a movie link in ValdelixWebViewActivity; the listener gets the sound and
     * movie events.
     */
    public static void openVideoActivty(Activity activity, String query, ValdelixWebViewListener3 listener) {
        // A fresh request code ties this launch to its listener. The container is registered under
        // it before the activity starts, and the same number goes into the "requestCode" extra and
        // to startActivityForResult.
        int requestCode = ValdelixWorks.getRequestCode();
        ValdelixCore.setWebViewListener(requestCode, new ValdelixListenerContainer(listener));
        Intent intent = new Intent(activity, ValdelixWebViewActivity.class);
        intent.putExtra("requestCode", requestCode);
        intent.putExtra("sdktype", SdkType.SDK_RECOMMEND.getTypeName());
        // The movie query is handed to the activity unchanged.
        intent.putExtra("movie", query);
        activity.startActivityForResult(intent, requestCode);
    }

    /** handler gets Integer 1 (ads to show) or 0. */
    public static void getAdStatus(AdModel adModel, final ValdelixNetworkHandler handler) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("ad_model", adModel.getAdModelString()));
        // intResult unwraps the reply's "ad_status", so a reply without the key gives 0.
        new RecommendNetworkCore().requestJson(ValdelixApiUrl.URL.RECOMMEND_AD_STATUS.getUrl(), params, intResult("ad_status", handler));
    }

    /** handler gets the Integer count of ads the user has not seen. */
    public static void getUnreadCount(AdModel adModel, String adLocation, final ValdelixNetworkHandler handler) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("ad_model", adModel.getAdModelString()));
        // A null location is left out rather than sent as an empty value.
        if (adLocation != null) {
            params.add(new BasicNameValuePair("ad_location", adLocation));
        }
        new RecommendNetworkCore().requestJson(ValdelixApiUrl.URL.RECOMMEND_UNREAD_COUNT.getUrl(), params, intResult("unread_count", handler));
    }

    private static ValdelixNetworkHandler intResult(final String key, final ValdelixNetworkHandler handler) {
        return new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object result) {
                // The cast takes requestJson's result as a JSONObject. For {"unread_count":3} with
                // key "unread_count" the handler gets Integer 3, and a missing or non-numeric
                // value gives 0.
                handler.onSuccess(Integer.valueOf(((JSONObject) result).optInt(key)));
            }

            @Override
            public void onFailure(Throwable e) {
                handler.onFailure(e);
            }
        };
    }

    /**
     * Fetches the own-ad list into ValdelixAdViewOwn, with the country it is for.
     */
    public static void makeNativeAdDataCache(final ValdelixNetworkHandler handler) {
        new RecommendNetworkCore().requestJson(ValdelixApiUrl.URL.RECOMMEND_OWN_AD_LIST.getUrl(), new ArrayList<BasicNameValuePair>(), new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object result) {
                JSONObject json = (JSONObject) result;
                // setData keeps the whole reply in memory and in the recommend preferences, so
                // later findAd and getAds calls see it.
                ValdelixAdViewOwn.setData(json);
                // A reply without "country_code" stores null; this country is later written into
                // Adid records on store clicks.
                ValdelixSettings.setCountryCode(json.optString("country_code", null));
                // The handler may be null when the caller only wants the cache filled.
                if (handler != null) handler.onSuccess(json);
            }

            @Override
            public void onFailure(Throwable e) {
                if (handler != null) handler.onFailure(e);
            }
        });
    }

    /** Posts the impression of one own ad (AN-2). */
    public static void showOwnAd(String adLocation, String appliIdTo, String creativeId) {
        // Before initialization the impression is dropped silently, with no callback.
        if (!Utils.isSDKInitialized()) {
            return;
        }
        JSONObject ad = ValdelixAdViewOwn.findAd(appliIdTo, creativeId);
        // An unknown ad is still reported. With an empty object every lookup falls back, giving ad
        // type 0, an empty impression id, the PERMANENT model code and incentive "0".
        if (ad == null) {
            ad = new JSONObject();
        }
        // Each value goes in a one-element list, because the post takes lists of ads.
        new AnalysisNetworkCore().showOwnAd(SdkType.SDK_RECOMMEND, SYSTEM, ad.optInt("ad_type"), ad.optString("impression_id"),
                ad.optInt("ad_model", AdModel.PERMANENT.getCode()), adLocation,
                Collections.singletonList(appliIdTo), Collections.singletonList(creativeId),
                Collections.singletonList(ad.optString("incentive_type", "0")),
                Collections.singletonList(String.valueOf(Utils.isInstalledAppli(ad.optString("package")))), null);
    }

    /**
     * Posts the click of one own ad (AN-3), then launches the app when it is installed, else
     * opens its store page; the listener gets "opened", or the failure.
     */
    public static void touchOwnAd(final Activity activity, String adLocation, String appliIdTo, String creativeId, ValdelixWebViewListener3 listener) {
        final ValdelixListenerContainer container = new ValdelixListenerContainer(listener);
        // Unlike showOwnAd, a click before initialization is reported to the listener.
        if (!Utils.isSDKInitialized()) {
            container.OnFailedOpen(new ValdelixException(ValdelixErrors.ErrorCode.VALDELIX_NEED_TO_INITIALIZE));
            return;
        }
        final JSONObject ad = ValdelixAdViewOwn.findAd(appliIdTo, creativeId);
        int appliId;
        try {
            // The id is checked before the lookup result, so a non-numeric id such as "abc" fails
            // with this message even when no ad matches.
            appliId = Integer.parseInt(appliIdTo);
        } catch (NumberFormatException e) {
            container.OnFailedOpen(new ValdelixException("appli_id_to is not a number: " + appliIdTo));
            return;
        }
        if (ad == null) {
            container.OnFailedOpen(new ValdelixException("no own ad " + appliIdTo + "/" + creativeId));
            return;
        }
        // Computed once before the post, so the reported flag and the later choice of intent
        // agree.
        final boolean installed = Utils.isInstalledAppli(ad.optString("package"));
        new AnalysisNetworkCore().touchOwnAd(SdkType.SDK_RECOMMEND, SYSTEM, ad.optInt("ad_type"), ad.optString("impression_id"),
                ad.optInt("ad_model", AdModel.PERMANENT.getCode()), adLocation, appliId, creativeId, 1,
                ad.optString("incentive_type", "0"), installed ? 1 : 0, new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object result) {
                // Navigation waits for the click post to succeed; a failed post reaches the
                // listener and opens nothing.
                Intent intent;
                // An installed app without a launch class falls through to the store branch, as
                // does any app that is not installed.
                if (installed && ad.optString("launch_class").length() > 0) {
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setClassName(ad.optString("package"), ad.optString("launch_class"));
                    // NEW_TASK starts the other app in its own task rather than in this activity's
                    // task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    // The store path records the ad first, so an install that follows can be
                    // credited to it.
                    new Adid(SdkType.SDK_RECOMMEND).writeAdId(ad.optString("ad_id"), ValdelixSettings.getCountryCode(),
                            ad.optString("category_id"), ad.optString("ad_type"));
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.optString("store_url")));
                }
                try {
                    // Starting the activity can throw, for example when no app handles the intent;
                    // this is reported as a failed open instead of crashing.
                    activity.startActivity(intent);
                    container.OnOpened();
                } catch (Exception e) {
                    container.OnFailedOpen(e);
                }
            }

            @Override
            public void onFailure(Throwable e) {
                container.OnFailedOpen(e);
            }
        });
    }
}
