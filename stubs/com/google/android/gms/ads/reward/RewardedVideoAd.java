// Stand-in for AdMob's rewarded video ad: no ad is fetched or shown; each load is printed and kept.
package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class RewardedVideoAd {
    /** The unit id and request of each load, in order. */
    public final List<Object[]> loads = new ArrayList<Object[]>();

    public void loadAd(String adUnitId, AdRequest request) {
        System.out.println("RewardedVideoAd.loadAd " + adUnitId);
        loads.add(new Object[]{adUnitId, request});
    }
}
