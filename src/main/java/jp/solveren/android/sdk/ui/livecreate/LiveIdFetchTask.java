/*
 * Creates a live program from a prepared request on an AsyncTask thread and reports the new live
 * id. The id is stored on the session before the listener is told. The result and any error reach
 * LiveIdListener as Runnables posted to the Handler, so callbacks run on the handler's thread.
 * With no listener set, nothing is posted, though the session still receives the id.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.AsyncTask;
import android.os.Handler;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;
import jp.solveren.android.sdk.core.api.live.create.LiveCreateApi;
import jp.solveren.android.sdk.core.api.live.create.LiveCreateApiClient;
import jp.solveren.android.sdk.core.api.live.create.LiveCreateRequest;
import jp.solveren.android.sdk.core.api.live.create.LiveCreateResult;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.task.TaskCallback;
import jp.solveren.android.sdk.domain.task.TaskWorker;
import jp.solveren.android.sdk.infrastructure.Logger;

public class LiveIdFetchTask extends AsyncTask implements TaskCallback {
    private static final String LOG_TAG = LiveIdFetchTask.class.getSimpleName();
    private final SessionContext session;
    private final Handler handler;
    private final TaskWorker worker;
    private final LiveCreateRequest request;
    /**
     * Read by NotifyLiveIdRunnable and NotifyErrorRunnable when they run; assign it through
     * setListener before the task starts.
     */
    LiveIdListener listener;

    public LiveIdFetchTask(SessionContext session,
                           Handler handler, TaskWorker worker,
                           LiveCreateRequest request) {
        this.session = session;
        this.handler = handler;
        this.worker = worker;
        this.request = request;
    }

    @Override
    public final void execute(TaskWorker worker, Object... params) {
        // The client is built outside the try, so the catch blocks cover only the create call and
        // the steps after it.
        RequestContext requestContext = new RequestContext();
        LiveCreateApi liveCreateApi = new LiveCreateApiClient(requestContext, this.session);
        try {
            LiveCreateResult result = liveCreateApi.create(this.request);
            Logger.d(LOG_TAG, "liveID is " + result.getLiveId());
            // The session is updated before the post, so code that reads the session inside
            // onLiveIdReady already sees the new id.
            this.session.getSession().setLiveId(result.getLiveId());
            String liveId = result.getLiveId();
            if (this.listener != null) {
                this.handler.post(new NotifyLiveIdRunnable(this, liveId));
            }
        } catch (AuthException authException) {
            Logger.e(LOG_TAG, authException.getMessage(), authException);
            // Let the worker retry; report the original error if that fails as well.
            try {
                // If retry returns normally, this run posts nothing more; this task has no finish
                // callback.
                worker.retry(this);
            } catch (ApiException retryException) {
                Logger.e(LOG_TAG, retryException.getMessage(), retryException);
                notifyError(authException.getErrorCode());
            }
        } catch (ApiException e) {
            Logger.e(LOG_TAG, e.getMessage(), e);
            // Any non-auth API failure is forwarded with its own code. onError is then the only
            // signal of failure the listener gets.
            notifyError(e.getErrorCode());
        }
    }

    private void notifyError(ApiErrorCode errorCode) {
        if (this.listener != null) {
            this.handler.post(new NotifyErrorRunnable(this, errorCode));
        }
    }

    public final void setListener(LiveIdListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Passes the constructor's worker; the AsyncTask arguments are ignored.
        execute(worker);
        return null;
    }

    public interface LiveIdListener {
        void onLiveIdReady(String liveId);

        void onError(ApiErrorCode errorCode);
    }
}
