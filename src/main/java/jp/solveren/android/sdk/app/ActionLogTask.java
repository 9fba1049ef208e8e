/*
 * Sends one ActionLog to the /v1/action_logs endpoint on the AsyncTask's background thread and
 * turns the outcome into an ApiErrorCode, where null means success. The request carries the
 * session's access token and the log's JSON body. Every failure path ends in a code: the server's
 * own code when it names an ApiErrorCode constant, the code of a thrown ApiException, or UNKNOWN.
 * The result then goes to the Callback through the handler, so setCallback has to be called before
 * the task is executed.
 */
package jp.solveren.android.sdk.app;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import jp.solveren.android.sdk.backend.api.log.ActionLog;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.program.ApiRequest;
import jp.solveren.android.sdk.program.ErrorResponse;
import jp.solveren.android.sdk.program.ErrorResponseHandler;
import jp.solveren.android.sdk.program.ErrorResponseParser;

import org.json.JSONException;

/**
 * Posts one action log to the server in the background and reports the outcome on the handler.
 * The server may refuse it, e.g. with GADGET_UPDATE_REQUIRED when this app's SDK is too old.
 */
public class ActionLogTask extends AsyncTask {
    private static final String LOG_TAG = ActionLogTask.class.getSimpleName();
    private final SessionContext session;
    private final ActionLog log;
    private final Handler handler;
    private Callback callback;

    public ActionLogTask(Context context, SessionContext session, ActionLog log, Handler handler) {
        this.session = session;
        this.log = log;
        this.handler = handler;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Stays null on the success path; each failure branch below replaces it.
        ApiErrorCode errorCode = null;
        try {
            ApiRequest request = new ApiRequest(this.session, this.session.getEndpoint().buildUrl("/v1/action_logs"),
                    this.session.getSession().getAccessToken(), this.log.toJson());
            HttpResponse response = new RequestContext().execute(request);
            // Only status 200 counts as success; any other status, including other 2xx codes,
            // takes the error path.
            if (response.getStatusCode() != 200) {
                ErrorResponse error = ErrorResponseParser.parseErrorResponse(response.getBody());
                try {
                    // SDK-level codes (such as GADGET_UPDATE_REQUIRED) are passed on as they are.
                    errorCode = ApiErrorCode.valueOf(error.getCode());
                } catch (IllegalArgumentException exception) {
                    // For a code the enum doesn't know, the parsed error gets a chance to be
                    // thrown as an ApiException first; only if no exception is thrown does the
                    // code fall back to UNKNOWN.
                    ErrorResponseHandler.throwIfError(error);
                    errorCode = ApiErrorCode.UNKNOWN;
                }
            }
        } catch (ApiException exception) {
            Logger.e(LOG_TAG, exception.getMessage(), exception);
            // Keeps the error code carried by the exception, whether toJson, the request or
            // throwIfError threw it.
            errorCode = exception.getErrorCode();
        } catch (JSONException exception) {
            // Reached when the log cannot be turned into JSON or the error body cannot be parsed.
            errorCode = ApiErrorCode.UNKNOWN;
        }
        // The code is copied into a final local so that the anonymous Runnable can capture it.
        final ApiErrorCode result = errorCode;
        if (this.callback != null) {
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    if (result == null) {
                        callback.onSuccess();
                    } else {
                        callback.onError(result);
                    }
                }
            });
        }
        // The result goes out only through the handler, so the task's own return value stays null.
        return null;
    }

    /**
     * Called on the handler's thread, once per run.
     */
    public interface Callback {
        void onSuccess();

        void onError(ApiErrorCode errorCode);
    }
}
