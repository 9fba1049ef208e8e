package jp.obririx.android.common.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
    private final List<String> tokens = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
    }

    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 200 && tokens.size() < count; i++) {
            Thread.sleep(10);
        }
        assertEquals(count, tokens.size());
    }

    @Test
    public void tokenStoredThenCachedTokenReportedFirstInBothFamilies() throws Exception {
        RegistrationGCM.startRegistration("42", tokens::add);
        await(1);
        assertTrue(tokens.get(0).endsWith(":GCM:42"));
        assertEquals(tokens.get(0), new PreferencesHelper(activity).getString("GCMToken"));

        jp.obririx.unity.nativeUtils.notification.RegistrationGCM.startRegistration("42", tokens::add);
        await(3);
        assertEquals(tokens.get(0), tokens.get(1));
        assertEquals(tokens.get(0), tokens.get(2));
    }

    @Test
    public void failedFetchReportsEmptyAndRefreshClearsFlag() throws Exception {
        RegistrationGCM.startRegistration(activity, "", tokens::add);
        await(1);
        assertEquals("", tokens.get(0));

        new PreferencesHelper(activity).setBoolean("isTokenAcquired", true);
        Robolectric.buildService(MyInstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);
        assertFalse(new PreferencesHelper(activity).getBoolean("isTokenAcquired"));
    }
}
