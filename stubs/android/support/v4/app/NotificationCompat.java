// Stand-in for the support library's NotificationCompat (support-v4 is not served here): each
// builder and style hands on to the framework's Notification.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.content.Context;
import android.app.PendingIntent;
import android.graphics.Bitmap;

/**
 * Needs the framework's Notification.Builder and, for the two styles, Notification.BigTextStyle
 * and BigPictureStyle, which need API 16 and up. The support library also builds on older
 * platforms, where it leaves out any style it cannot show.
 */
public class NotificationCompat {

    public static class Builder {
        final Notification.Builder mBuilder;

        public Builder(Context context) {
            mBuilder = new Notification.Builder(context);
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setTicker(CharSequence ticker) {
            mBuilder.setTicker(ticker);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            mBuilder.setContentText(text);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            mBuilder.setLargeIcon(icon);
            return this;
        }

        public Builder setWhen(long when) {
            mBuilder.setWhen(when);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            mBuilder.setLights(argb, onMs, offMs);
            return this;
        }

        public Notification build() {
            return mBuilder.build();
        }
    }

    public static class BigTextStyle {
        private final Builder mBuilder;
        private final Notification.BigTextStyle mStyle = new Notification.BigTextStyle();

        public BigTextStyle(Builder builder) {
            mBuilder = builder;
        }

        public BigTextStyle bigText(CharSequence text) {
            mStyle.bigText(text);
            return this;
        }

        public BigTextStyle setBigContentTitle(CharSequence title) {
            mStyle.setBigContentTitle(title);
            return this;
        }

        public BigTextStyle setSummaryText(CharSequence text) {
            mStyle.setSummaryText(text);
            return this;
        }

        public Notification build() {
            return mBuilder.mBuilder.setStyle(mStyle).build();
        }
    }

    public static class BigPictureStyle {
        private final Builder mBuilder;
        private final Notification.BigPictureStyle mStyle = new Notification.BigPictureStyle();

        public BigPictureStyle(Builder builder) {
            mBuilder = builder;
        }

        public BigPictureStyle bigPicture(Bitmap picture) {
            mStyle.bigPicture(picture);
            return this;
        }

        public BigPictureStyle setBigContentTitle(CharSequence title) {
            mStyle.setBigContentTitle(title);
            return this;
        }

        public BigPictureStyle setSummaryText(CharSequence text) {
            mStyle.setSummaryText(text);
            return this;
        }

        public Notification build() {
            return mBuilder.mBuilder.setStyle(mStyle).build();
        }
    }
}
