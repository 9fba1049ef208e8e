/*
 * Builds the share text for a new broadcast and posts it through the Twitter client on a
 * background thread; on an ApiException it logs and posts TweetErrorRunnable to the handler, while
 * success posts nothing.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.AsyncTask;
import android.os.Handler;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;
import jp.solveren.android.sdk.infrastructure.Logger;

/**
 * Twitterに共有用の文言をTweetするタスク。
 */
final class TweetTask extends AsyncTask {

    /**
     * 親リスナ。
     */
    final TweetCallback parent;

    /**
     * 共有用URLの末尾に付ける生放送ID。
     */
    final String liveId;

    /**
     * 呼び出し元で作成しメインスレッドに紐付けたHandler。
     */
    final Handler handler;

    /**
     * コンストラクタ。
     */
    TweetTask(TweetCallback parent, String liveId, Handler handler) {
        this.parent = parent;
        this.liveId = liveId;
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] args) {

        // The message joins the share prefix string, the broadcast title, a fixed short-link host
        // and the live id: for prefix P, title T and id lv1 it reads "P T <host>/lv1".
        try {
            // 共有用APIを叩いてツイートさせる。
            String message = StringFormatter.format(
                "%s %s %s/%s",
                parent.parent.context.getString(R.string.niconico_sdk_prefix_sns_share_text_prefix), parent.text,
                    "http://nico.ms",
                liveId);
            parent.parent.twitterApi.tweet(message);

        } catch (ApiException e) {
            Logger.e(LiveCreateView.TAG, e.getMessage(), e);
            handler.post(new TweetErrorRunnable(this, e));
        }
        return null;
    }
}
