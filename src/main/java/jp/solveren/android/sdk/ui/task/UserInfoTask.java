/*
 * Fetches the current user from the /v1/user endpoint, builds a User from it, and stores the User
 * on the session before reporting it. execute() starts a new thread, which runs the TaskCallback
 * entry point with the task's own worker. Results and errors are posted through the handler, so
 * the Callback runs on the handler's thread. An InvalidTokenException is handed to the worker's
 * retry with this task instead of being reported.
 */
package jp.solveren.android.sdk.ui.task;

import android.os.Handler;

import jp.solveren.android.sdk.core.api.user.AccountType;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.task.TaskCallback;
import jp.solveren.android.sdk.domain.task.TaskWorker;
import jp.solveren.android.sdk.internal.api.exception.oauth.InvalidTokenException;
import jp.solveren.android.sdk.model.api.user.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the signed-in user in the background, keeps it in the session and reports it on the
 * handler. A refused token is renewed once through the worker.
 */
public final class UserInfoTask implements TaskCallback {
    private final SessionContext session;
    private final Handler handler;
    private final TaskWorker worker;
    private Callback callback;

    public UserInfoTask(SessionContext session, Handler handler, TaskWorker worker) {
        this.session = session;
        this.handler = handler;
        this.worker = worker;
    }

    public final void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Each call starts its own thread, so calling it twice runs two fetches and reports twice.
     */
    public final void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                execute(worker);
            }
        }).start();
    }

    @Override
    public final void execute(TaskWorker taskWorker, Object... params) {
        try {
            try {
                report(fetch(), null);
            } catch (InvalidTokenException exception) {
                // No report is made for this case; the worker decides whether this task runs
                // again, with the same params.
                taskWorker.retry(this, params);
            }
        } catch (ApiException exception) {
            // Any other ApiException, including a JSON failure rethrown by fetch, is reported as
            // its error code with a null user.
            report(null, exception.getErrorCode());
        }
    }

    private User fetch() throws ApiException {
        try {
            // Expects the response to hold a user object with id, nickname and premium fields. A
            // missing or wrongly typed field raises JSONException.
            JSONObject json = new RequestContext().call(this.session, "/v1/user", null).getJSONObject("user");
            User user = new User(json.getString("id"), json.getString("nickname"),
                    json.getBoolean("premium") ? AccountType.PREMIUM : AccountType.REGULAR);
            // The session is updated before the report, so the user is already stored when
            // onUserLoaded runs. On failure, the session's user is left as it was.
            this.session.getSession().setUser(user);
            return user;
        } catch (JSONException exception) {
            // Only the parse failure's message is carried over; the error code comes from the
            // ApiException constructor.
            throw new ApiException(exception.getMessage());
        }
    }

    private void report(final User user, final ApiErrorCode errorCode) {
        // The callback is checked on the fetching thread at report time. With none set, the result
        // is dropped, although the session has already been updated.
        if (this.callback == null) {
            return;
        }
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // A null user marks the error case, so onUserLoaded always gets a user and onError
                // gets the code.
                if (user != null) {
                    callback.onUserLoaded(user);
                } else {
                    callback.onError(errorCode);
                }
            }
        });
    }

    /**
     * Called on the handler's thread, once per run.
     */
    public interface Callback {
        void onUserLoaded(User user);

        void onError(ApiErrorCode errorCode);
    }
}
