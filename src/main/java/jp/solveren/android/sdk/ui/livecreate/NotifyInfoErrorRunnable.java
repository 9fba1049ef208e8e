/*
 * Passes an error code from LiveInfoFetchTask to the listener given to that task's constructor, on
 * the handler's thread.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;

final class NotifyInfoErrorRunnable implements Runnable {
    final ApiErrorCode error;
    final LiveInfoFetchTask outer;

    NotifyInfoErrorRunnable(LiveInfoFetchTask task, ApiErrorCode errorCode) {
        this.outer = task;
        this.error = errorCode;
    }

    @Override
    public final void run() {
        this.outer.listener.onError(this.error);
    }
}
