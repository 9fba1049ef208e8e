package jp.solveren.android.sdk.domain.task;

import jp.solveren.android.sdk.core.common.ApiException;

/**
 * Runs a task again after its access token was refused. Throws when that cannot be done.
 */
public interface TaskWorker {
    void retry(TaskCallback task, Object... params) throws ApiException;
}
