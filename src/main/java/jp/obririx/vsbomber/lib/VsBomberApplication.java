/*
 * Application subclass whose onCreate initializes NotificationHelper with the activity to open on
 * tap and both icon resources before any other app component runs.
 */
package jp.obririx.vsbomber.lib;

import android.app.Application;

import jp.obririx.android.common.utils.notification.NotificationHelper;

/**
 * Androidマニフェストフレation用のAplicationClass
 */
public class VsBomberApplication extends Application {


    @Override
    public void onCreate() {
        super.onCreate();

        //通知の初期化
        NotificationHelper.Init(VsBomberActivity.class, R.drawable.ic_notification, R.drawable.app_icon);
    }
}
