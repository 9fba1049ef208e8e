package jp.valdelix.sdk.valdelix;

import android.app.Activity;

import jp.valdelix.sdk.analysis.AnalysisNetworkCore;
import jp.valdelix.sdk.common.ValdelixConsts.Environment;
import jp.valdelix.sdk.common.ValdelixSettings;
import jp.valdelix.sdk.common.network.ValdelixNetworkHandler;
import jp.valdelix.sdk.common.util.GoogleAdvertisingId;
import jp.valdelix.sdk.common.util.StorageFileManager;
import jp.valdelix.sdk.common.util.Udid;
import jp.valdelix.sdk.recommend.RecommendNetwork;

/**
 * The SDK's entry: set-up, resume and the user id.
 */
public class ValdelixNetwork {

    private static AnalysisNetworkCore _analysis = null;

    /**
     * Sets the SDK up and makes the UDID from the advertising id; then posts the first boot and
     * the day's use, fetches the own-ad list, and calls handler.onSuccess with the UDID.
     */
    public static void initialize(Activity activity, String appliId, Environment environment, final ValdelixNetworkHandler handler) {
        // Context, app id and environment are set first, because Utils and the network cores read
        // them from ValdelixSettings.
        ValdelixSettings.setContext(activity);
        ValdelixSettings.setAppliId(appliId);
        ValdelixSettings.setEnvironment(environment);
        StorageFileManager.Initialize();
        // Runs on its own thread, started before the UDID is made.
        GoogleAdvertisingId.start(ValdelixSettings.getContext());
        Udid.createUdid(new ValdelixNetworkHandler() {
            @Override
            public void onSuccess(Object udid) {
                // The analysis core exists only after the UDID, so resume and setUserId post
                // nothing until initialization succeeds.
                _analysis = new AnalysisNetworkCore();
                // Set before the own-ad fetch; showOwnAd and touchOwnAd refuse to run until it is.
                ValdelixSettings.setInitialized(true);
                _analysis.postFirstBootData();
                _analysis.postDAUData();
                // With a null handler the list loads in the background and its outcome is not
                // reported.
                RecommendNetwork.makeNativeAdDataCache(null);
                handler.onSuccess(udid);
            }

            @Override
            public void onFailure(Throwable e) {
                handler.onFailure(e);
            }
        });
    }

    /** Posts the day's use, at most once a day. */
    public static void resume() {
        if (_analysis != null) {
            _analysis.postDAUData();
        }
    }

    /** Stores the user id (a new one needs a new login) and posts it. */
    public static void setUserId(String userId) {
        String old = ValdelixSettings.getUserId();
        ValdelixSettings.setUserId(userId);
        // Null-safe compare: setting the same id keeps the login, and any change, including to or
        // from null, clears it.
        if (old == null ? userId != null : !old.equals(userId)) {
            ValdelixSettings.clearIsLogin();
        }
        if (_analysis != null) {
            // Posted even when the id is unchanged.
            _analysis.postUSERData(null);
        }
    }
}
