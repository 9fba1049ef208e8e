/*
 * Continues resuming an existing broadcast once its action log task reports back. On success it
 * starts LiveInfoFetchTask for the stored live id, with LiveCreateTaskListener receiving the
 * result; on failure it hides the form's loading state and shows an error dialog.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.api.ApiClient;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class OAuthTokenCallback implements ActionLogTask.Callback {

    final LiveCreateViewListener parent;

    final String liveId;

    /**
     * liveId is the value received by LiveCreateViewListener.onResumeLive.
     */
    OAuthTokenCallback(LiveCreateViewListener parent, String liveId) {
        this.parent = parent;
        this.liveId = liveId;
    }

    @Override
    public final void onSuccess() {
        SessionContext session = parent.liveCreate.session;
        // A new Handler is made here, on the thread that runs this callback, for the fetch task to
        // use.
        new LiveInfoFetchTask(session, liveId, new Handler(),
            new ApiClient<>(session),
            new LiveCreateTaskListener(parent.liveCreate)).execute();
    }

    @Override
    public final void onError(ApiException.ApiErrorCode errorCode) {
        parent.liveCreate.createForm.hideLoading();
        ErrorDialog
            .create(parent.liveCreate.context, parent.liveCreate.session, errorCode)
            .show();
    }
}
