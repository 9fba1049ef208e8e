package jp.solveren.android.sdk.domain.task;

/**
 * A task a TaskWorker can run again, with the params of its first run.
 */
public interface TaskCallback {
    /**
     * A re-run gets the same params again, passed through retry.
     */
    void execute(TaskWorker worker, Object... params);
}
