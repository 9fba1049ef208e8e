/*
 * Checks the game's local notifications under Robolectric: shown at once, scheduled through the
 * alarm manager and shown when the alarm fires, cancelled, drawn in big-text or picture style, and
 * raised from a received push message. Requests are JSON strings with a method, an optional time
 * and a params object whose type picks the style. A local HTTP server on a free port serves the
 * app icon as a picture, so the picture path runs without any outside network. shown polls the
 * main looper because a notification can appear after the call that requests it has returned.
 */
package jp.obririx.android.common.utils.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import jp.obririx.vsbomber.lib.VsBomberActivity;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    /**
     * Has no time field, so setNotification shows it immediately.
     */
    private static final String NOW = "{\"method\":\"notification\",\"params\":{\"type\":\"normal\",\"ticker\":\"t\",\"title\":\"Now\",\"text\":\"hi\"}}";
    /**
     * The time is in seconds; the test expects the alarm at that value times 1000, in
     * milliseconds.
     */
    private static final String LATER = "{\"method\":\"notification\",\"time\":4102444800,\"params\":{\"type\":\"normal\",\"ticker\":\"t\",\"title\":\"Later\",\"text\":\"hi\"}}";

    private Context context;
    private NotificationManager nm;
    private AlarmManager alarms;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        context = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Real PNG bytes from the module's resources, so decoding the fetched picture can succeed.
        byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/app_icon.png"));
        // Port 0 lets the system choose a free port, which the picture test reads back through
        // getAddress.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Only /pic.png has a handler; other paths get the server's default 404, which the picture
        // fallback case depends on.
        server.createContext("/pic.png", exchange -> {
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Waits up to about two seconds (100 rounds of 20 ms) for any active notification, then
     * returns the one with NOTIFICATION_ID, which is null if none ever appeared.
     */
    private Notification shown() throws Exception {
        for (int i = 0; i < 100 && nm.getActiveNotifications().length == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID);
    }

    @Test
    public void setNotificationWithoutTimeShowsNowAndOpensTheGame() throws Exception {
        NotificationHelper.setNotification(NOW);
        Notification n = shown();
        assertEquals("Now", n.extras.getString(Notification.EXTRA_TITLE));
        // Tapping opens the game activity with a notification extra attached.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(VsBomberActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasExtra("notification"));
    }

    @Test
    public void futureTimeSetsAlarmThatShowsThroughReceiver() throws Exception {
        NotificationHelper.setNotification(context, LATER);
        // Nothing is posted yet; the notification appears only after the alarm fires.
        assertNull(shadowOf(nm).getNotification(NotificationHelper.NOTIFICATION_ID));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(4102444800000L, alarm.getTriggerAtMs());

        // Firing the alarm sends its pending broadcast, and the receiver then builds the
        // notification.
        shadowOf(alarms).fireAlarm(alarm);
        assertEquals("Later", shown().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelRemovesPendingAlarmAndPastTimeShowsNow() throws Exception {
        NotificationHelper.setNotification(context, LATER);
        // A cancel request removes the alarm that the previous call set.
        NotificationHelper.setNotification(context, "{\"cancel\":true}");
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());

        // A time of 1000 seconds is already past, so this request is shown at once instead of
        // being scheduled.
        NotificationHelper.setNotification(context, LATER.replace("4102444800", "1000"));
        assertEquals("Later", shown().extras.getString(Notification.EXTRA_TITLE));
        NotificationHelper.removeNotification();
        assertEquals(0, nm.getActiveNotifications().length);
    }

    @Test
    public void bigStyleShowsSummary() throws Exception {
        // Calling showNotification directly skips time handling; type big puts the text in
        // big-text style and the summary in the summary line.
        NotificationHelper.showNotification(context, "{\"method\":\"notification\",\"params\":{\"type\":\"big\",\"ticker\":\"t\",\"title\":\"B\",\"text\":\"long text\",\"summary\":\"sum\"}}");
        Notification n = shown();
        assertEquals("long text", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("sum", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void pictureStyleFetchesPictureOrFallsBackToBigText() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        // When the picture loads, the text msg appears as the summary line of the picture style.
        NotificationHelper.picturenotification(context, "t", "P", "msg", "sum", url + "/pic.png");
        Notification n = shown();
        assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("msg", n.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());

        // Clears the first notification so that shown waits for the second one instead of
        // returning the old one.
        nm.cancelAll();
        // The 404 leaves no picture, and the helper falls back to big-text style with msg as the
        // big text.
        NotificationHelper.picturenotification(context, "t", "P", "msg", "sum", url + "/missing.png");
        n = shown();
        assertNull(n.extras.get(Notification.EXTRA_PICTURE));
        assertEquals("msg", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }

    @Test
    public void pushMessageShowsNormalNotification() throws Exception {
        // Push data uses the title and message keys; the quotes and the newline must reach the
        // notification unchanged.
        Bundle data = new Bundle();
        data.putString("title", "Push \"title\"");
        data.putString("message", "line1\nline2");
        Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived("sender", data);
        Notification n = shown();
        assertEquals("Push \"title\"", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("line1\nline2", n.extras.getString(Notification.EXTRA_TEXT));
    }
}
