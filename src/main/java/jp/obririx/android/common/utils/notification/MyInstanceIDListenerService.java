/*
 * When the instance ID token is refreshed, clears the cached-token flag so the next
 * RegistrationGCM.startRegistration fetches a fresh token.
 */
package jp.obririx.android.common.utils.notification;

import com.google.android.gms.iid.InstanceIDListenerService;

import jp.obririx.android.common.utils.PreferencesHelper;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public void onTokenRefresh() {

        PreferencesHelper preference = new PreferencesHelper(this);

        preference.setBoolean("isTokenAcquired", false);
    }
}
