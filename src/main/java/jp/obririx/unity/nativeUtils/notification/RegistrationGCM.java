/*
 * Gets a GCM registration token on a new background thread and passes it to
 * RegistrationListener.finish on that thread. The token is cached in preferences with an
 * isTokenAcquired flag, which MyInstanceIDListenerService clears on refresh to force a new fetch.
 * Fetches are serialized by locking the TAG string, and a failed fetch still calls finish, with an
 * empty token.
 */
package jp.obririx.unity.nativeUtils.notification;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import jp.obririx.unity.nativeUtils.NativePlugin;
import jp.obririx.android.common.utils.PreferencesHelper;

public class RegistrationGCM {
	private static final String TAG = "RegistrationGCM";
 
	public static void startRegistration(String senderID, final RegistrationListener listener) {
		startRegistration(NativePlugin.getActivity(), senderID, listener);
	}

	public static void startRegistration(final Context context, final String senderID, final RegistrationListener listener) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				PreferencesHelper preference = new PreferencesHelper(context);
				String token = preference.getString("GCMToken");

				// Uses reference comparison with "", not string equality.
				if (preference.getBoolean("isTokenAcquired") && token != "") {
					listener.finish(token);
					return;
				}

				token = "";
				synchronized (TAG) {
					try {
						InstanceID instanceID = InstanceID.getInstance(context);
						token = instanceID.getToken(senderID, "GCM", null);

						preference.setBoolean("isTokenAcquired", true);
						preference.setString("GCMToken", token);
					} catch (Exception e) {
					}

					listener.finish(token);
				}
			}
		});

		thread.start();
	}
}
