/*
 * Reads the advertising id once per start call on a worker thread and publishes it through
 * volatile statics that callers poll. isProcessingAdId is true while the fetch runs, and getAdId
 * returns the id afterwards.
 */
package jp.valdelix.sdk.common.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the advertising id from Google Play services on a worker thread. The id stays null
 * when the user limits ad tracking or the fetch fails.
 */
public class GoogleAdvertisingId {

    private static volatile String _adId = null;
    private static volatile boolean _isProcessing = false;

    public static boolean isGooglePlayServiceAvailable() {
        try {
            // Only checks that the Play services client library is on the classpath, not that Play
            // services is installed on the device.
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    public static String getAdId() {
        return _adId;
    }

    public static boolean isProcessingAdId() {
        return _isProcessing;
    }

    public static void start(final Context context) {
        if (!isGooglePlayServiceAvailable()) {
            return;
        }
        // Set before the thread starts, so a poll right after start already reports the fetch as
        // running.
        _isProcessing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks on Play services, which is why it runs off the main thread.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    _adId = info.isLimitAdTrackingEnabled() ? null : info.getId();
                } catch (Exception e) {
                    LogUtils.printStackTrace(e);
                    _adId = null;
                } finally {
                    _isProcessing = false;
                }
            }
        }, "GoogleAdvertisingId").start();
    }
}
