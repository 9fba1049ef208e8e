/*
 * Checks that starting the game's activity sets NotificationHelper's launch class to this activity
 * and its icon to the notification drawable, and makes the activity UnityPlayer.currentActivity.
 */
package jp.obririx.vsbomber.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obririx.android.common.utils.notification.NotificationHelper;

@RunWith(RobolectricTestRunner.class)
public class VsBomberActivityTest {

    @Test
    public void launchSetsNotificationLaunchClassAndUnityActivity() {
        VsBomberActivity activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        assertSame(VsBomberActivity.class, NotificationHelper.launchClass);
        assertEquals(R.drawable.ic_notification, NotificationHelper.notification_icon_id);
        assertSame(activity, UnityPlayer.currentActivity);
    }
}
