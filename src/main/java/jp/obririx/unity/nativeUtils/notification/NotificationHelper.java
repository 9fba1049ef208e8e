/*
 * Builds, schedules and removes local notifications described by a JSON string. setNotification
 * either cancels the pending alarm, shows the notification at once, or sets an AlarmManager
 * broadcast to NotificationReceiver, which later hands the same JSON to showNotification.
 * showNotification picks a simple, big-text or picture layout from params.type, and every layout
 * starts from getSimpleNotification's shared settings. The static icon type and name are read on
 * each build, and overloads without a Context use NativePlugin.getActivity().
 */
package jp.obririx.unity.nativeUtils.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.obririx.unity.nativeUtils.NativePlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHelper {
    private static final String TAG = "NotificationHelper";
    /**
     * Small-icon resource type and name, read by getSimpleNotification on every build.
     */
    public static String notificationIconType = "drawable";
    public static String notificationIconName = "ic_notification";

    /**
     * Type and name are looked up through getIdentifier each time a notification is built, so a
     * missing resource gives id 0.
     */
    public static void setNotificationIconName(String type, String name) {
        notificationIconType = type;
        notificationIconName = name;
    }

    public static void setNotification(String jsonData) {
        setNotification(NativePlugin.getActivity(), jsonData);
    }

    /**
     * The whole jsonData string travels as the broadcast extra, so the receiver can rebuild the
     * notification later with no other stored state.
     */
    public static void setNotification(Context context, String jsonData) {
        try {
            Intent bootIntent = new Intent(context, NotificationReceiver.class);
            bootIntent.putExtra("jsonData", jsonData);

            // Extras are ignored when PendingIntents are matched, so every call builds the same
            // identity; FLAG_CANCEL_CURRENT cancels the earlier one, and alarm.cancel removes any
            // alarm set with this receiver.
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, bootIntent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            JSONObject json = new JSONObject(jsonData);

            // Any non-null cancel value wins; time and params are then ignored.
            if (!json.isNull("cancel")) {
                alarm.cancel(alarmIntent);

            } else if (json.isNull("time")) {
                NotificationHelper.showNotification(context, jsonData);

            } else {
                // time is in seconds and is turned into milliseconds: 90 becomes 90000 ms, long
                // past, so the next check shows it at once.
                long showTime = json.getLong("time") * 1000;
                Log.e("Unity", "time = " + showTime + ", now = " + System.currentTimeMillis());

                if (showTime < System.currentTimeMillis()) {
                    NotificationHelper.showNotification(context, jsonData);
                } else {
                    // An RTC alarm does not wake the device; if it comes due while the device
                    // sleeps, it is delivered on the next wake.
                    alarm.set(AlarmManager.RTC, showTime, alarmIntent);
                }
            }

        } catch (JSONException e) {
            // Bad JSON or a non-numeric time is only printed, and nothing is shown or scheduled.
            e.printStackTrace();
        }
    }

    public static void showNotification(String jsonData) {
        showNotification(NativePlugin.getActivity(), jsonData);
    }

    /**
     * Only method "notification" is handled; params needs id, type, ticker, title and text, or the
     * throw is caught and nothing is shown.
     */
    public static void showNotification(Context context, String jsonData) {
        try {
            JSONObject json = new JSONObject(jsonData);

            String method = json.getString("method");
            JSONObject params = json.getJSONObject("params");

            if (method.equals("notification")) {
                int notificationID = params.getInt("id");
                String type = params.getString("type");
                String ticker = params.getString("ticker");
                String title = params.getString("title");
                String text = params.getString("text");

                // type is matched by suffix, so "xnormal" counts as normal, and a type ending in
                // none of the three shows nothing.
                if (type.endsWith("normal")) {
                    simpleNotification(context, notificationID, ticker, title, text);

                } else if (type.endsWith("big")) {
                    // summary is required here, unlike the picture branch, which accepts it
                    // missing or null.
                    String summary = params.getString("summary");
                    bigNotification(context, notificationID, ticker, title, text, summary);

                } else if (type.endsWith("picture")) {
                    String summary = null;
                    if (!params.isNull("summary"))
                        summary = params.getString("summary");

                    String picture = params.getString("picture");

                    picturenotification(context, notificationID, ticker, title, text, summary, picture);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void removeNotification(int notificationID) {
        removeNotification(NativePlugin.getActivity(), notificationID);
    }

    /**
     * The alarm PendingIntent is not keyed by id, so this also cancels the pending alarm whatever
     * id that alarm's JSON holds.
     */
    public static void removeNotification(Context context, int notificationID) {
        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        nm.cancel(notificationID);

        Intent bootIntent = new Intent(context, NotificationReceiver.class);

        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, bootIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(alarmIntent);
    }

    public static void simpleNotification(int notificationID, String ticker, String title, String msg) {
        simpleNotification(NativePlugin.getActivity(), notificationID, ticker, title, msg);
    }

    public static void simpleNotification(Context context, int notificationID, String ticker, String title, String msg) {
        NotificationCompat.Builder builder = NotificationHelper.getSimpleNotification(context, ticker, title, msg);

        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        Notification note = builder.build();
        // Posting with an id that is already shown replaces that notification.
        nm.notify(notificationID, note);
    }

    /**
     * Takes ticker before notificationID, in a different order from the Context overload it
     * forwards to.
     */
    public static void bigNotification(String ticker, int notificationID, String title, String msg, String summaryText) {
        bigNotification(NativePlugin.getActivity(), notificationID, ticker, title, msg, summaryText);
    }

    public static void bigNotification(Context context, int notificationID, String ticker, String title, String msg, String summaryText) {
        NotificationCompat.Builder builder = NotificationHelper.getSimpleNotification(context, ticker, title, msg);

        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
        // msg serves both as the collapsed content text and as the expanded big text.
        bigTextStyle.bigText(msg);
        bigTextStyle.setBigContentTitle(title);
        if (summaryText != null) {
            bigTextStyle.setSummaryText(summaryText);
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
        Notification note = bigTextStyle.build();
        nm.notify(notificationID, note);
    }

    public static void picturenotification(int notificationID, String ticker, String title, String msg, String summaryText, String src) {
        picturenotification(NativePlugin.getActivity(), notificationID, ticker, title, msg, summaryText, src);
    }

    /**
     * Downloads src in doInBackground and posts from onPostExecute; if no bitmap comes back, it
     * falls back to a big-text notification with the same id.
     */
    public static void picturenotification(final Context context, final int notificationID, final String ticker, final String title, final String msg, final String summaryText, String src) {
        AsyncTask<String, Void, Bitmap> task = new AsyncTask<String, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(String... src) {
                return getBitmapFromURL(src[0]);
            }

            @Override
            protected void onPostExecute(Bitmap pic) {
                if (pic == null) {
                    bigNotification(context, notificationID, ticker, title, msg, summaryText);
                } else {
                    NotificationCompat.Builder builder = NotificationHelper.getSimpleNotification(context, ticker, title, msg);
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle(builder);
                    bigPictureStyle.bigPicture(pic);
                    bigPictureStyle.setBigContentTitle(title);
                    // The picture layout's summary line shows msg; summaryText is used only by the
                    // fallback.
                    bigPictureStyle.setSummaryText(msg);

                    NotificationManager nm = (NotificationManager) context.getSystemService(context.NOTIFICATION_SERVICE);
                    Notification note = bigPictureStyle.build();
                    nm.notify(notificationID, note);
                }
            }
        };
        task.execute(src);
    }

    private static NotificationCompat.Builder getSimpleNotification(Context context, String ticker, String title, String msg) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(NotificationHelper.getIntent(context));
        builder.setTicker(ticker);
        builder.setContentTitle(title);
        builder.setContentText(msg);
        builder.setSmallIcon(getNameToResourceID(context, notificationIconType, notificationIconName));
        builder.setLargeIcon(NotificationHelper.getApplicationIcon(context));
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Off and on durations alternate in ms from a 0 ms start: three 100 ms pulses, a 500 ms
        // pause, then three more pulses.
        builder.setVibrate(new long[]{0, 100, 100, 100, 100, 100, 500, 100, 100, 100, 100, 100});
        builder.setLights(0xFF0A111C, 500, 5000); // ARGB, 点灯時間(ミリ秒), 消灯時間(ミリ秒)

        return builder;
    }

    /**
     * Request code 0 with FLAG_CANCEL_CURRENT means each build cancels the previous content
     * PendingIntent and creates one carrying the newest timestamp extra.
     */
    private static PendingIntent getIntent(Context context) {
        Intent intent = NotificationHelper.getApplicationLaunchIntent(context);
        intent.putExtra("notification", System.currentTimeMillis());
        return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    private static int getNameToResourceID(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /**
     * Returns null if the package lookup fails or if the icon resource cannot be decoded as a
     * bitmap.
     */
    private static Bitmap getApplicationIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        int appIconResId = applicationInfo.icon;

        return BitmapFactory.decodeResource(context.getResources(), appIconResId);
    }

    public static Intent getApplicationLaunchIntent(Context context) {
        PackageManager pm = context.getPackageManager();
        return pm.getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Blocks on network I/O in the calling thread, which is why picturenotification calls it from
     * doInBackground. A malformed URL, an I/O error or undecodable data all give null.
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
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
