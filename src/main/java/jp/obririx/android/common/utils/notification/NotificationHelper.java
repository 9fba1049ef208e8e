/*
 * Builds, schedules and removes one app notification described by a JSON command string; each
 * public entry point also has a form that uses Unity's current activity as the context.
 * setNotification cancels the pending alarm, shows the notification now, or schedules an
 * AlarmManager broadcast to GcmBroadcastReceiver, which later calls showNotification with the same
 * JSON. showNotification reads params.type and dispatches to a plain, big-text or picture builder,
 * all three starting from getSimpleNotification. Every notification uses NOTIFICATION_ID, so a new
 * one replaces the one on screen. Init must have set the launch class and icon ids before anything
 * is built.
 */
package jp.obririx.android.common.utils.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Desc:　Notification用Unity向けヘルパクラス
 */
public class NotificationHelper {

    private static final String TAG = "NotificationHelper";
    /**
     * Fixed id passed to every notify call and to cancel, so at most one notification from this
     * class is visible at a time.
     */
    public static final int NOTIFICATION_ID = 150824;

    /**
     * Activity opened when a notification is tapped; getIntent builds its intent from this class.
     */
    public static Class<?> launchClass;
    public static int notification_icon_id;
    public static int app_icon_id;

    /**
     * Stores the tap target and the two drawable ids in static fields that getSimpleNotification
     * and getIntent read, so it must run before any notification is built.
     */
    public static void Init(Class<?> _launchClass, int _notification_icon_id, int _app_icon_id) {
        launchClass = _launchClass;
        notification_icon_id = _notification_icon_id;
        app_icon_id = _app_icon_id;
    }

    /**
     * 通知をセットする
     *
     * @param jsonData
     */
    public static void setNotification(String jsonData) {
        setNotification(UnityPlayer.currentActivity, jsonData);
    }

    public static void setNotification(final Context context, String jsonData) {

        try {
            Intent bootIntent = new Intent(context, GcmBroadcastReceiver.class);
            bootIntent.putExtra("jsonData", jsonData);
            // The component and request code 0 are the same on every call, so this always resolves
            // to the same PendingIntent. FLAG_CANCEL_CURRENT cancels the earlier one, and only the
            // newest schedule can fire. Because this happens before the JSON is parsed, even a
            // malformed command has already dropped the pending alarm.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, bootIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            JSONObject json = new JSONObject(jsonData);

            // Only the presence of a non-null cancel key matters; its value is never read, and
            // method and params are not needed. Example: {"cancel":true} just cancels the alarm.
            if (!json.isNull("cancel")) { //キャンセルする場合は既存の予約を削除
                alarm.cancel(alarmIntent);
            } else if (json.isNull("time")) { //通知時間が指定されていなければ即座に送る
                showNotification(context, jsonData);
            } else {
                // time is in seconds and is converted to the milliseconds that RTC and
                // currentTimeMillis use. Example: time 120 becomes 120000 ms, which is in the
                // past, so the notification is shown immediately.
                long showTime = json.getLong("time") * 1000L;
                //通知時間が現在の時刻より過去の場合は即時送る
                if (showTime < System.currentTimeMillis()) {
                    showNotification(context, jsonData);
                } else {
                    // RTC does not wake the device, so the broadcast arrives at the first moment
                    // the device is awake after showTime.
                    alarm.set(AlarmManager.RTC, showTime, alarmIntent);
                }
            }

        } catch (JSONException e) {
            // For malformed JSON or a non-numeric time the error is only logged, and nothing is
            // shown or scheduled.
            e.printStackTrace();
        }
    }

    /**
     * 通知を表示
     *
     * @param jsonData
     */
    public static void showNotification(String jsonData) {
        showNotification(UnityPlayer.currentActivity, jsonData);
    }

    /**
     * Expects {"method":"notification","params":{"type","ticker","title","text",...}}; any other
     * method value shows nothing.
     */
    public static void showNotification(final Context context, String jsonData) {

        try {
            JSONObject json = new JSONObject(jsonData);

            String method = json.getString("method");


            // params is read before method is checked, so a command without params throws even
            // when method is not notification.
            JSONObject params = json.getJSONObject("params");
            if (method.equals("notification")) {

                String type = params.getString("type");
                String ticker = params.getString("ticker");
                String title = params.getString("title");
                String text = params.getString("text");

                // endsWith matches any type that ends in the keyword, so "xnormal" also counts as
                // normal; a type matching none of the three shows nothing.
                if (type.endsWith("normal")) {
                    simpleNotification(context, ticker, title, text);
                } else if (type.endsWith("big")) {
                    // For big, summary is required and a missing key throws, so nothing is shown;
                    // picture treats summary as optional.
                    String summary = params.getString("summary");
                    bigNotification(context, ticker, title, text, summary);
                } else if (type.endsWith("picture")) {
                    String summary = null;
                    if(!params.isNull("summary")){
                        summary = params.getString("summary");
                    }
                    String picture = params.getString("picture");

                    picturenotification(context, ticker, title, text, summary, picture);
                }
            }
        } catch (Exception e) {
            // Any failure, including a missing required key, is only logged.
            e.printStackTrace();
        }
    }

    /**
     * 通知を削除する
     */
    public static void removeNotification() {
        removeNotification(UnityPlayer.currentActivity);
    }

    public static void removeNotification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the visible notification with the shared id; a scheduled alarm is left in
        // place.
        nm.cancel(NOTIFICATION_ID);
    }

    /**
     * 通知を表示
     *
     * @param ticker
     * @param title
     * @param msg
     */
    public static void simpleNotification(String ticker, String title, String msg) {
        simpleNotification(UnityPlayer.currentActivity, ticker, title, msg);
    }

    public static void simpleNotification(final Context context, String ticker, String title, String msg) {

        final NotificationCompat.Builder builder = getSimpleNotification(context, ticker, title, msg);

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = builder.build();
        nm.notify(NOTIFICATION_ID, note);
    }

    /**
     * 通知を表示
     *
     * @param ticker
     * @param title
     * @param msg
     */
    public static void bigNotification(String ticker, String title, String msg, String summaryText) {
        bigNotification(UnityPlayer.currentActivity, ticker, title, msg, summaryText);
    }

    public static void bigNotification(final Context context, String ticker, String title, String msg, String summaryText) {

        final NotificationCompat.Builder builder = getSimpleNotification(context, ticker, title, msg);

        // The style wraps the builder, so calling build on the style builds the attached builder
        // with the expanded full text.
        NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle(builder);
        bigStyle.bigText(msg);
        bigStyle.setBigContentTitle(title);
        // summaryText can be null here when picturenotification falls back after a failed image
        // download.
        if (summaryText != null) {
            bigStyle.setSummaryText(summaryText);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = bigStyle.build();
        nm.notify(NOTIFICATION_ID, note);
    }

    /**
     * 通知を表示
     *
     * @param ticker
     * @param title
     * @param msg
     * @param src
     */
    public static void picturenotification(String ticker, String title, String msg, String summaryText, String src) {
        picturenotification(UnityPlayer.currentActivity, ticker, title, msg, summaryText, src);
    }

    /**
     * The image is fetched on a background thread and the notification is posted in onPostExecute.
     * If fetching or decoding returns null, it falls back to bigNotification with the same
     * arguments.
     */
    public static void picturenotification(final Context context, final String ticker, final String title, final String msg, final String summaryText, final String src) {

        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... src) {
                // src[0] is the URL passed to execute; the varargs parameter hides the outer src.
                return getBitmapFromURL(src[0]);
            }

            @Override
            protected void onPostExecute(Bitmap pic) {

                if (pic == null) {
                    bigNotification(context, ticker, title, msg, summaryText);
                } else {

                    final NotificationCompat.Builder builder = getSimpleNotification(context, ticker, title, msg);

                    NotificationCompat.BigPictureStyle bigStyle = new NotificationCompat.BigPictureStyle(builder);
                    bigStyle.bigPicture(pic);
                    bigStyle.setBigContentTitle(title);
                    // The picture style's summary line shows msg; summaryText is used only in the
                    // fallback path.
                    bigStyle.setSummaryText(msg);

                    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification note = bigStyle.build();
                    nm.notify(NOTIFICATION_ID, note);
                }
            }
        };
        task.execute(src);
    }

    /**
     * Base builder shared by all three styles. A tap opens launchClass and auto-cancel removes the
     * notification. It sets a vibration pattern and an LED, and stamps the current time.
     */
    private static NotificationCompat.Builder getSimpleNotification(Context context, String ticker, String title, String msg) {
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), app_icon_id);

        builder.setContentIntent(getIntent(context));
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(notification_icon_id);
        builder.setLargeIcon(largeIcon);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Off/on pairs in ms, starting with 0 ms delay: three 100 ms pulses, then a 500 ms pause,
        // then three more.
        long[] pattern = {0, 100, 100, 100, 100, 100, 500, 100, 100, 100, 100, 100}; // 通知パターンを設定
        builder.setVibrate(pattern);
        // Color is given as ARGB with full alpha; the LED is on for 500 ms and off for 5000 ms.
        builder.setLights(0xff0a111c, 500, 5000); //LED点灯設定
        return builder;
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT means each new notification's tap intent replaces
     * the previous one, carrying the build time as the notification extra.
     */
    private static PendingIntent getIntent(Context context) {
        Intent intent = new Intent(context, launchClass);
        intent.putExtra("notification", System.currentTimeMillis());
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Returns null on a malformed URL, a connection or read IOException, or when decodeStream
     * cannot decode the data; the caller treats null as the fallback case.
     */
    public static Bitmap getBitmapFromURL(String src) {

        Bitmap bitmap = null;
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setDoInput(true);
                connection.connect();

                InputStream input = connection.getInputStream();
                bitmap = BitmapFactory.decodeStream(input);
                input.close();
            } finally {
                // disconnect runs even when connect or reading throws.
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
