package jp.solveren.android.sdk.infrastructure;

import android.util.Log;

/**
 * The SDK's log, on android.util.Log. The postRelease* messages are meant for the game's developer
 * and carry the SDK's own tag.
 */
public final class Logger {

    /**
     * A fixed tag, so the game's developer can filter the postRelease messages in logcat.
     */
    private static final String RELEASE_TAG = "NicoNicoSDK";

    private Logger() {
    }

    /**
     * The wrappers pass the caller's tag and message straight to android.util.Log.
     */
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void postReleaseWarn(String message) {
        Log.w(RELEASE_TAG, message);
    }

    public static void postReleaseInfo(String message) {
        Log.i(RELEASE_TAG, message);
    }
}
