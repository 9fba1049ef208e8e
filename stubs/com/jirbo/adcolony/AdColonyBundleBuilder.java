// Stand-in for the AdColony adapter's extras builder: it puts the zone id set last into the bundle.
package com.jirbo.adcolony;

import android.os.Bundle;

public class AdColonyBundleBuilder {
    private static String sZoneId;

    public static void setZoneId(String zoneId) {
        sZoneId = zoneId;
    }

    public static Bundle build() {
        Bundle bundle = new Bundle();
        bundle.putString("zone_id", sZoneId);
        return bundle;
    }
}
