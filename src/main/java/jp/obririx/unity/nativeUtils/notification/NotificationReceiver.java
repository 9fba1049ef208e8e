/*
 * Receives the alarm broadcast set by NotificationHelper.setNotification and shows the
 * notification described by the jsonData extra.
 */
package jp.obririx.unity.nativeUtils.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class NotificationReceiver extends WakefulBroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent receivedIntent) 
	{
		final String jsonData = receivedIntent.getStringExtra("jsonData");
		NotificationHelper.showNotification(context, jsonData);
	}
}
