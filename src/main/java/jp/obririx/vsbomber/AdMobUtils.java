/*
 * Queues a rewarded video ad load for one ad unit on the activity's UI thread, with an AdColony
 * zone attached as network extras.
 */
package jp.obririx.vsbomber;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;

public class AdMobUtils {

    public static void loadAd(final Activity activity,
                              final String unitId,
                              final String adColonyZoneId) {

        // The caller returns at once; the request runs later on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The zone must be set before build(), which reads it.
                AdColonyBundleBuilder.setZoneId(adColonyZoneId);
                AdRequest req = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdColonyAdapter.class,
                                AdColonyBundleBuilder.build())
                        .build();
                MobileAds.getRewardedVideoAdInstance(activity).loadAd(unitId, req);
            }
        });
    }
}
