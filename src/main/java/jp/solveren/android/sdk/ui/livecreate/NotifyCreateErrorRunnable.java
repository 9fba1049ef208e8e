/*
 * Hands an error code from CreateLiveTask to its listener's onError on the handler's thread,
 * reading the listener field at the moment it runs.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;

final class NotifyCreateErrorRunnable implements Runnable {
    final ApiErrorCode error;
    final CreateLiveTask outer;

    NotifyCreateErrorRunnable(CreateLiveTask task, ApiErrorCode errorCode) {
        this.outer = task;
        this.error = errorCode;
    }

    @Override
    public final void run() {
        this.outer.listener.onError(this.error);
    }
}
