/*
 * Obtains a GCM registration token on a new background thread and caches it in preferences. The
 * cached token is returned when isTokenAcquired is set and the stored token is non-empty;
 * MyInstanceIDListenerService clears that flag on refresh to force a new fetch. The listener is
 * always called on this background thread, never on the caller's thread.
 */
package jp.obririx.android.common.utils.notification;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

import jp.obririx.android.common.utils.PreferencesHelper;

public class RegistrationGCM {

    private static final String TAG ="RegistrationGCM";

    public static void startRegistration(final String senderID, final RegistrationListener listener) {
        startRegistration(UnityPlayer.currentActivity, senderID, listener);
    }

    /**
     * GCMのトークン取得。
     * @param context
     * @param senderID
     * @param listener
     */
    public static void startRegistration(final Context context, final String senderID, final RegistrationListener listener) {

        new Thread(new Runnable() {
            @Override
            public void run() {



                PreferencesHelper preference = new PreferencesHelper(context);

                //すでにトークンを取得している場合は保存されたトークンを返す
                String preToken = preference.getString("GCMToken");
                // An empty stored token counts as not cached, even when the flag is set.
                if (preference.getBoolean("isTokenAcquired") && !"".equals(preToken)) {
                    listener.finish(preToken);
                    return;
                }

                String token = "";
                // Locking on the TAG string constant lets only one fetch run at a time across all
                // calls.
                synchronized (TAG) {

                    try {
                        InstanceID instanceID = InstanceID.getInstance(context);
                        token = instanceID.getToken(senderID, "GCM", null);
                        preference.setBoolean("isTokenAcquired", true);
                        preference.setString("GCMToken", token);
                    } catch (Exception e) {
                    }

                    // Called even when getToken throws; the token is then still the empty string
                    // and nothing is stored.
                    listener.finish(token);
                }
            }
        }).start();
    }
}
