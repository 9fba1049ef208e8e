package jp.solveren.android.sdk.app;

import android.content.Context;
import android.os.Build;
import android.os.Handler;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponseParser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's internal singleton: it holds the session of the app's client id and the SDK-wide
 * flags, and asks the server whether this device (model and GPU) can broadcast.
 */
public final class GpuNameReporter {
    private static final String LOG_TAG = GpuNameReporter.class.getSimpleName();
    private static final GpuNameReporter INSTANCE = new GpuNameReporter();
    /**
     * Volatile because report and the live-support thread run on different threads. If report was
     * never called this is null, and JSONObject.put with null leaves "gpuName" out of the body.
     */
    private static volatile String gpuName;
    /**
     * Null until initialize. Only getClientId checks for that; the other session getters and
     * setLoggedIn throw NullPointerException before it.
     */
    private SessionContext session;
    private boolean releaseMode;

    public static GpuNameReporter getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the GL renderer name that the live-support check sends.
     */
    public static void report(String name) {
        gpuName = name;
    }

    /**
     * Starts a new session for the app's OAuth client.
     */
    public final void initialize(Context context, String clientId, String clientSecret) {
        this.session = new SessionContext(context, clientId, clientSecret);
    }

    public final SessionContext getSession() {
        return this.session;
    }

    public final String getClientId() {
        return this.session == null ? null : this.session.getAuthenticator().getClientId();
    }

    public final boolean isReleaseMode() {
        return this.releaseMode;
    }

    public final void setReleaseMode(boolean releaseMode) {
        this.releaseMode = releaseMode;
    }

    /** Logging out also makes the session forget its user and tokens. */
    public final void setLoggedIn(boolean loggedIn) {
        this.session.getState().getAccount().setLoggedIn(loggedIn);
        if (!loggedIn) {
            this.session.getSession().setAccessToken(null);
            this.session.getSession().setUser(null);
        }
    }

    public final boolean isCameraEnabled() {
        return this.session.getState().getMediaSettings().isCameraEnabled();
    }

    public final boolean isMicEnabled() {
        return this.session.getState().getMediaSettings().isMicEnabled();
    }

    public final boolean isAdEnabled() {
        return this.session.getLiveCreation().isAllowAd();
    }

    /**
     * Asks the server in the background whether this device can broadcast; the answer comes on
     * the handler: supported, not supported (onValidationError), or an error with the server's
     * message.
     */
    public final void checkLiveSupport(final Handler handler, final LiveSupportCallback callback) {
        // Snapshot, so a later initialize does not swap the session under a running check.
        final SessionContext session = this.session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Three states: null means error, true means supported, false means not supported.
                Boolean supported = null;
                String message = null;
                try {
                    JSONObject body = new JSONObject().put("model", Build.MODEL).put("osVersion", Build.VERSION.SDK_INT)
                            .put("gpuName", gpuName);
                    HttpResponse response = new RequestContext().execute(
                            new ApiRequest(session, session.getEndpoint().buildUrl("/v1/live_support"), null, body));
                    if (response.getStatusCode() != 200) {
                        message = ErrorResponseParser.parseErrorResponse(response.getBody()).getMessage();
                    } else {
                        supported = new JSONObject(response.getBody()).getJSONObject("data").getBoolean("supported");
                    }
                } catch (ApiException | JSONException exception) {
                    Logger.e(LOG_TAG, exception.getMessage(), exception);
                    // The message may be null for an exception that carries none.
                    message = exception.getMessage();
                }
                final Boolean result = supported;
                final String errorMessage = message;
                // Handler and callback must not be null; the answer is posted from the worker
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            callback.onError(errorMessage);
                        } else if (result) {
                            callback.onSupported();
                        } else {
                            callback.onValidationError();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The stream quality steps, from the most video to the most audio; LiveMenu counts them by
     * ordinal.
     */
    public enum QualityMode {
        BEST_VIDEO,
        BETTER_VIDEO,
        MEDIUM,
        BETTER_AUDIO,
        BEST_AUDIO
    }

    public interface LiveSupportCallback {
        void onSupported();

        void onError(String message);

        void onValidationError();
    }

    /**
     * Told each step of showing and closing the SDK's screens.
     */
    public interface ScreenListener {
        void onScreenShowStarted();

        void onScreenShowFinished();

        void onScreenCloseRequested();

        void onScreenClosed();
    }

    public interface PopupCallback {
        void onDismissed();
    }
}
