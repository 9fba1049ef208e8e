/*
 * A full-screen ad view of any SDK type that closes on BACK, set up by two flags at construction.
 */
package jp.valdelix.sdk.common.adview;

import android.app.Activity;

import jp.valdelix.sdk.common.ValdelixConstsForSDK.SdkType;
import jp.valdelix.sdk.common.ValdelixListenerContainer;

/**
 * The full-screen list (recommend or reward); BACK closes it.
 */
public class ValdelixAdViewScreen extends ValdelixAdViewCore {

    public ValdelixAdViewScreen(Activity activity, SdkType sdkType, ValdelixListenerContainer container) {
        super(activity, sdkType, container);
        // Being full screen keeps the view out of ValdelixAdViewUtils.getAdArea and lets
        // bringAdViewToFront pick it.
        setIsFullScreen(true);
        setCloseOnBackKey(true);
    }
}
