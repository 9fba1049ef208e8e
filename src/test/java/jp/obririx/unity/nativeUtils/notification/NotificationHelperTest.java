/*
 * Checks the Unity-facing notification helper, which keys each notification by a caller-chosen id
 * and finds its small icon by resource type and name. The icon name is static state set through
 * setNotificationIconName, so setUp sets it first, and a later call changes it only for
 * notifications built after that call. Scheduled notifications go through the alarm manager and a
 * receiver, and removeNotification clears both the shown notification and the pending alarm for
 * that id.
 */
package jp.obririx.unity.nativeUtils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.obririx.vsbomber.lib.R;
import jp.obririx.vsbomber.lib.VsBomberActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private Context context;
    private NotificationManager nm;
    private AlarmManager alarms;

    @Before
    public void setUp() {
        context = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        NotificationHelper.setNotificationIconName("drawable", "ic_notification");
    }

    @Test
    public void notificationsKeyedByIdWithIconFoundByName() {
        // Built while the icon name is ic_notification; the name then changes to app_icon before
        // id 4 is built, and each notification keeps the icon that was current at its build.
        NotificationHelper.simpleNotification(3, "t", "Three", "a");
        NotificationHelper.setNotificationIconName("drawable", "app_icon");
        NotificationHelper.bigNotification("t", 4, "Four", "b", "sum");

        Notification three = shadowOf(nm).getNotification(3);
        Notification four = shadowOf(nm).getNotification(4);
        assertEquals("Three", three.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(R.drawable.ic_notification, three.getSmallIcon().getResId());
        assertEquals(R.drawable.app_icon, four.getSmallIcon().getResId());
        assertEquals("b", four.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent tap = shadowOf(four.contentIntent).getSavedIntent();
        assertEquals(VsBomberActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void futureAlarmFiresReceiverAndRemoveCancelsBoth() {
        NotificationHelper.setNotification("{\"method\":\"notification\",\"time\":4102444800,"
                + "\"params\":{\"id\":12,\"type\":\"normal\",\"ticker\":\"t\",\"title\":\"Later\",\"text\":\"x\"}}");
        // Firing the alarm runs the receiver, and idling the main looper runs whatever it posted
        // before id 12 is looked up.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("Later", shadowOf(nm).getNotification(12).extras.getString(Notification.EXTRA_TITLE));

        // A second request with the same id schedules a new alarm; removeNotification(12) then
        // removes both the shown notification and that alarm.
        NotificationHelper.setNotification(context, "{\"method\":\"notification\",\"time\":4102444800,"
                + "\"params\":{\"id\":12,\"type\":\"normal\",\"ticker\":\"t\",\"title\":\"Again\",\"text\":\"x\"}}");
        NotificationHelper.removeNotification(12);
        assertNull(shadowOf(nm).getNotification(12));
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
    }
}
