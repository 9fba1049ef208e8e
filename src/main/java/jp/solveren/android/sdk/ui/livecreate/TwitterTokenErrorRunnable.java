/*
 * Posted by SaveTwitterTokenTask when the access-token exchange fails; shows an error dialog with
 * the exception's code and the OAuth token error message, whose button runs RetryClickListener and
 * so calls goBack on the view.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class TwitterTokenErrorRunnable implements Runnable {

    final SaveTwitterTokenTask task;

    final ApiException error;

    TwitterTokenErrorRunnable(SaveTwitterTokenTask task, ApiException error) {
        this.task = task;
        this.error = error;
    }

    @Override
    public final void run() {
        ErrorDialog
            .create(
                task.parent.parent.context,
                task.parent.parent.session,
                error.getErrorCode(),
                R.string.niconico_sdk_prefix_livecreateview_twitter_oauth_token_error,
                new RetryClickListener(this))
            .show();
    }
}
