/*
 * Turns each incoming GCM message into the JSON command format that
 * NotificationHelper.showNotification parses, then shows it immediately. The type is always
 * normal, so every message ends up in simpleNotification.
 */
package jp.obririx.android.common.utils.notification;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String from, Bundle data) {

        String title = data.getString("title");
        String message = data.getString("message");

        // JSONObject.quote escapes the value and wraps it in quotes so it forms a valid JSON
        // string literal; the message fills both the ticker and the body text.
        String jsonData = "{\n" +
                "\t\t\"method\": \"notification\",\n" +
                "\t\t\"params\": {\n" +
                "\t\t\t\"type\":\"normal\", \n" +
                "\t\t\t\"ticker\":" + JSONObject.quote(message) + ",\n" +
                "\t\t\t\"title\": " + JSONObject.quote(title) + ", \n" +
                "\t\t\t\"text\": " + JSONObject.quote(message) + "\n" +
                "\t\t\t }\n" +
                "\t\t}";

        //Notificationを表示
        NotificationHelper.showNotification(this, jsonData);
    }
}
