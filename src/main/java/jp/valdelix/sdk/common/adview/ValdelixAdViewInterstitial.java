package jp.valdelix.sdk.common.adview;

import android.app.Activity;

import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;
import jp.valdelix.sdk.common.ValdelixListenerContainer;

/**
 * The full-screen interstitial, shown over every other ad view; BACK closes it.
 */
public class ValdelixAdViewInterstitial extends ValdelixAdViewCore {

    public ValdelixAdViewInterstitial(Activity activity, SdkType sdkType, ValdelixListenerContainer container) {
        super(activity, sdkType, container);
        // Being full screen makes bringAdViewToFront consider this view and keeps getAdArea from
        // returning it.
        setIsFullScreen(true);
        setCloseOnBackKey(true);
    }
}
