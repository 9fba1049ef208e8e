/*
 * Receives the alarm broadcast that NotificationHelper.setNotification schedules. It hands the
 * JSON string stored in the intent back to NotificationHelper.showNotification, which displays it
 * at once.
 */
package jp.obririx.android.common.utils.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Desc:　Alarm用BroadcastReceiver
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is the same JSON command that setNotification put in the intent; if the extra is
        // absent, showNotification's parse fails inside its own catch.
        String jsonData = intent.getStringExtra("jsonData");

        //Notificationを送る
        NotificationHelper.showNotification(context, jsonData);
    }
}
