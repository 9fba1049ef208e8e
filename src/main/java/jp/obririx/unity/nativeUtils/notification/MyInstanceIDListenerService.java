/*
 * Clears the cached isTokenAcquired flag when the instance ID token refreshes, so
 * RegistrationGCM's next startRegistration fetches a fresh token instead of reusing GCMToken.
 */
package jp.obririx.unity.nativeUtils.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

import jp.obririx.android.common.utils.PreferencesHelper;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {
        PreferencesHelper preference = new PreferencesHelper(this);
        preference.setBoolean("isTokenAcquired", false);
    }
}
