/*
 * Receives the id of a newly created broadcast from LiveIdFetchTask. It always starts
 * LiveInfoFetchTask for that id, and when sharing was chosen on the form it also starts TweetTask
 * with the title; the two run independently, so a failed tweet does not stop the info fetch.
 * Errors from id fetching end the loading state and show a dialog.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.api.ApiClient;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class TweetCallback implements LiveIdFetchTask.LiveIdListener {

    final LiveCreateView parent;

    final boolean shareEnabled;

    final String text;

    /**
     * The creator passes postToTwitter as shareEnabled and the title as text.
     */
    TweetCallback(LiveCreateView parent, boolean shareEnabled, String text) {
        this.parent = parent;
        this.shareEnabled = shareEnabled;
        this.text = text;
    }

    @Override
    public final void onLiveIdReady(String watchId) {

        // 生放送情報取得タスクを開始する。
        SessionContext session = parent.session;
        new LiveInfoFetchTask(session, watchId, new Handler(),
            new ApiClient<>(session),
            new LiveCreateTaskListener(parent)).execute();

        // 必要なら、Tweetする。
        if (shareEnabled) {
            // Each task gets its own Handler, made on the thread running this callback.
            Handler handler = new Handler();
            new TweetTask(this, watchId, handler).execute();
        }
    }

    @Override
    public final void onError(ApiException.ApiErrorCode errorCode) {
        parent.createForm.hideLoading();
        // エラーを表示する。
        ErrorDialog
            .create(
                parent.context,
                parent.session,
                errorCode)
            .show();
    }
}
