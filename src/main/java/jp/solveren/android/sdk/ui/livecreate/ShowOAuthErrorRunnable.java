/*
 * Runs through the handler after LoadStatusTask fails to get a Twitter request token: it ends the
 * create form's loading state and shows an error dialog built from the exception's code and the
 * OAuth token error message.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class ShowOAuthErrorRunnable implements Runnable {

    final LoadStatusTask task;

    final ApiException error;

    ShowOAuthErrorRunnable(LoadStatusTask task, ApiException error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {

        // エラーダイアログを表示する。
        task.parent.liveCreate.createForm.hideLoading();
        ErrorDialog
            .create(
                task.parent.liveCreate.context,
                task.parent.liveCreate.session,
                error.getErrorCode(),
                R.string.niconico_sdk_prefix_livecreateview_twitter_oauth_token_error)
            .show();
    }
}
