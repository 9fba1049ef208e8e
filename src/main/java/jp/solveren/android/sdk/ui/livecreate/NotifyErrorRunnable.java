/*
 * Forwards an error code from LiveIdFetchTask to its listener's onError when the handler runs it,
 * reading the listener field at that moment.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;

final class NotifyErrorRunnable implements Runnable {
    final ApiErrorCode error;
    final LiveIdFetchTask outer;

    NotifyErrorRunnable(LiveIdFetchTask task, ApiErrorCode errorCode) {
        this.outer = task;
        this.error = errorCode;
    }

    @Override
    public final void run() {
        this.outer.listener.onError(this.error);
    }
}
