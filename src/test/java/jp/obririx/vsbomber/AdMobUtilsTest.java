/*
 * Checks that AdMobUtils.loadAd gives the rewarded-video ad the unit id and an AdRequest whose
 * AdColony extras carry the zone id. The ad keeps each load as a pair of unit and request. The
 * test therefore reads the entry after the count taken before the call, once the main looper has
 * run any work posted to it.
 */
package jp.obririx.vsbomber;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.jirbo.adcolony.AdColonyAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obririx.vsbomber.lib.VsBomberActivity;

@RunWith(RobolectricTestRunner.class)
public class AdMobUtilsTest {

    @Test
    public void loadAdSendsUnitWithAdColonyZone() {
        Activity activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity.getApplicationContext());
        int before = ad.loads.size();

        AdMobUtils.loadAd(activity, "unit-1", "zone-9");
        shadowOf(Looper.getMainLooper()).idle();

        Object[] load = ad.loads.get(before);
        assertEquals("unit-1", load[0]);
        assertEquals("zone-9", ((AdRequest) load[1]).getNetworkExtrasBundle(AdColonyAdapter.class).getString("zone_id"));
    }
}
