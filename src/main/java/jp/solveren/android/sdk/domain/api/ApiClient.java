package jp.solveren.android.sdk.domain.api;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.task.TaskCallback;
import jp.solveren.android.sdk.domain.task.TaskWorker;

/**
 * The worker the API tasks run under: when a task's token is refused it refreshes the session's
 * access token and runs the task once more. A task that is refused again in that re-run gets an
 * AuthException from its second retry, so a call is never repeated more than once.
 */
public class ApiClient<T> implements TaskWorker {

    private final SessionContext session;

    private boolean retrying;

    public ApiClient(SessionContext session) {
        this.session = session;
    }

    @Override
    public final synchronized void retry(TaskCallback task, Object... params) throws ApiException {
        // A refusal during the re-run calls retry on this same client while retrying is still
        // true. synchronized is re-entrant, so that nested call on the same thread gets here and
        // fails instead of refreshing again.
        if (this.retrying) {
            throw new AuthException("access token refused after a refresh");
        }
        this.retrying = true;
        try {
            // The refresh comes first, so the re-run carries the new token.
            this.session.getAuthenticator().refresh();
            task.execute(this, params);
        } finally {
            // Reset even when the refresh or the task throws, so the next refusal gets its own
            // retry.
            this.retrying = false;
        }
    }
}
