/*
 * Fetches, on an AsyncTask thread, the program, its threads and its entry-point streams for one
 * live id. It passes the program, the first thread and the first stream to a listener in one
 * callback. The listener comes in through the constructor and is called without a null check, so
 * it must be non-null. Results and errors are posted to the Handler, so both callbacks run on its
 * thread.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.List;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;
import jp.solveren.android.sdk.program.EntrypointStream;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramApi;
import jp.solveren.android.sdk.program.ProgramApiClient;
import jp.solveren.android.sdk.program.ProgramThread;
import jp.solveren.android.sdk.core.api.live.error.EmptyResponseException;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.task.TaskCallback;
import jp.solveren.android.sdk.domain.task.TaskWorker;
import jp.solveren.android.sdk.infrastructure.Logger;

public class LiveInfoFetchTask extends AsyncTask implements TaskCallback {
    private static final String LOG_TAG = LiveInfoFetchTask.class.getSimpleName();
    /**
     * Set once by the constructor and read by the posted runnables when they run.
     */
    final LiveInfoListener listener;
    private final SessionContext session;
    private final String liveId;
    private final Handler handler;
    private final TaskWorker worker;

    public LiveInfoFetchTask(SessionContext session,
                              String liveId, Handler handler,
                             TaskWorker worker, LiveInfoListener listener) {
        this.session = session;
        this.liveId = liveId;
        this.handler = handler;
        this.worker = worker;
        this.listener = listener;
    }

    @Override
    public final void execute(TaskWorker worker, Object... params) {
        try {
            RequestContext requestContext = new RequestContext();
            ProgramApi programApi = new ProgramApiClient(requestContext, this.session);
            // These are three calls in sequence on one client. If one throws, the remaining calls
            // are skipped and control goes to the catch blocks.
            Program program = programApi.getProgram(liveId);
            List<ProgramThread> threads = programApi.getThreads(liveId);
            List<EntrypointStream> streams = programApi.getEntrypointStreams(liveId);
            // An empty thread list or stream list counts as a failure. EmptyResponseException is
            // thrown instead of posting a partial result.
            if ((threads.isEmpty()) || (streams.isEmpty())) {
                throw new EmptyResponseException();
            }
            // Only the first entries are used. For example, if three streams come back, the second
            // and third are dropped.
            ProgramThread thread = threads.get(0);
            EntrypointStream stream = streams.get(0);
            this.handler.post(new NotifyLiveInfoRunnable(this, program, thread, stream));
            return;
        } catch (AuthException authException) {
            Logger.e(LOG_TAG, authException.getMessage(), authException);
            // Let the worker retry; report the original error if that fails as well.
            try {
                // Unlike the other two tasks, this one forwards the original params to the retry.
                worker.retry(this, params);
                return;
            } catch (ApiException retryException) {
                Logger.e(LOG_TAG, retryException.getMessage(), retryException);
                notifyError(authException.getErrorCode());
                return;
            }
        } catch (ApiException apiException) {
            Logger.e(LOG_TAG, apiException.getMessage(), apiException);
            // Any non-auth API failure goes to onError with its own code.
            notifyError(apiException.getErrorCode());
        }
    }

    /**
     * Posts without a listener check, relying on the non-null listener from the constructor.
     */
    private void notifyError(ApiErrorCode errorCode) {
        this.handler.post(new NotifyInfoErrorRunnable(this, errorCode));
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Passes the constructor's worker; the AsyncTask arguments are ignored.
        execute(worker);
        return null;
    }

    public interface LiveInfoListener {
        void onLiveInfoReady(Program program, ProgramThread thread,
                             EntrypointStream stream);

        void onError(ApiErrorCode errorCode);
    }
}
