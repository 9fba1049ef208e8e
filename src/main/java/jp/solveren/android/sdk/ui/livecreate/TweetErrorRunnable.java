/*
 * Posted by TweetTask when tweeting fails; shows an error dialog with the exception's code and the
 * tweet error message. Unlike the OAuth error runnables, it leaves the form's loading state alone.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class TweetErrorRunnable implements Runnable {

    final TweetTask task;

    final ApiException error;

    TweetErrorRunnable(TweetTask task, ApiException error) {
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
                R.string.niconico_sdk_prefix_livecreateview_twitter_tweet_error)
            .show();
    }
}
