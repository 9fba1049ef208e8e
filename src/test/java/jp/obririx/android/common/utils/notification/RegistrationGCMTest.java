/*
 * Checks push-token registration through two RegistrationGCM classes in different packages that
 * are expected to behave the same. Callbacks can run on worker threads, so report records both the
 * token and the calling thread, and await polls for the expected count, then joins those threads
 * before asserting. Tokens end in ":GCM:" plus the sender id, and the first one fetched is saved
 * in preferences under GCMToken.
 */
package jp.obririx.android.common.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.obririx.android.common.utils.PreferencesHelper;
import jp.obririx.vsbomber.lib.VsBomberActivity;

@RunWith(RobolectricTestRunner.class)
public class RegistrationGCMTest {
    private Activity activity;
    /**
     * Copy-on-write lists, because callbacks append from other threads while the test thread reads
     * them.
     */
    private final List<String> tokens = new CopyOnWriteArrayList<String>();
    private final List<Thread> threads = new CopyOnWriteArrayList<Thread>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
    }

    private void await(int count) throws InterruptedException {
        // Polls up to 200 rounds of 10 ms, then joins every recorded thread so each callback has
        // finished before the count is checked.
        for (int i = 0; i < 200 && tokens.size() < count; i++) {
            Thread.sleep(10);
        }
        for (Thread thread : threads) {
            thread.join(2000);
        }
        assertEquals(count, tokens.size());
    }

    private void report(String token) {
        threads.add(Thread.currentThread());
        tokens.add(token);
    }

    @Test
    public void tokenStoredThenCachedTokenReportedOnceInBothFamilies() throws Exception {
        RegistrationGCM.startRegistration("42", this::report);
        await(1);
        assertTrue(tokens.get(0).endsWith(":GCM:42"));
        assertEquals(tokens.get(0), new PreferencesHelper(activity).getString("GCMToken"));

        // A second registration reports the stored token, and so does the class in the other
        // package, since both read the same preferences.
        RegistrationGCM.startRegistration("42", this::report);
        await(2);
        jp.obririx.unity.nativeUtils.notification.RegistrationGCM.startRegistration("42", this::report);
        await(3);
        assertEquals(tokens.get(0), tokens.get(1));
        assertEquals(tokens.get(0), tokens.get(2));
    }

    @Test
    public void applicationContextRegistersWithNoUnityActivityInBothFamilies() throws Exception {
        // With no current Unity activity, registration has to work from the application context
        // passed in; the finally block restores the activity for the later tests.
        UnityPlayer.currentActivity = null;
        try {
            RegistrationGCM.startRegistration(activity.getApplicationContext(), "42", this::report);
            await(1);
            jp.obririx.unity.nativeUtils.notification.RegistrationGCM.startRegistration(activity.getApplicationContext(), "42", this::report);
            await(2);
        } finally {
            UnityPlayer.currentActivity = activity;
        }
        assertTrue(tokens.get(0).endsWith(":GCM:42"));
        assertEquals(tokens.get(0), tokens.get(1));
    }

    @Test
    public void failedFetchReportsEmptyAndRefreshClearsFlag() throws Exception {
        // This registration is expected to report an empty token through the callback.
        RegistrationGCM.startRegistration(activity, "", tokens::add);
        await(1);
        assertEquals("", tokens.get(0));

        // Setting the acquired flag and then starting the instance-id listener service shows that
        // a token refresh clears the flag.
        new PreferencesHelper(activity).setBoolean("isTokenAcquired", true);
        Robolectric.buildService(MyInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        assertFalse(new PreferencesHelper(activity).getBoolean("isTokenAcquired"));
    }
}
