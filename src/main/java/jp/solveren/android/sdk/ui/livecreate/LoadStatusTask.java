/*
 * Fetches a Twitter request token on a background thread and hands the outcome to the handler it
 * was given: ApplyStatusRunnable on success, ShowOAuthErrorRunnable on an ApiException.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.AsyncTask;
import android.os.Handler;

import jp.solveren.android.sdk.core.api.twitter.oauth.AuthorizationRequest;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.infrastructure.Logger;

/**
 * Twitter認証用のトークンを取得するタスク。
 */
final class LoadStatusTask extends AsyncTask {

    final LiveCreateViewListener parent;

    final Handler handler;

    /**
     * コンストラクタ。
     */
    LoadStatusTask(LiveCreateViewListener parent, Handler handler) {

        this.parent = parent;
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] args) {

        try {
            // トークンを取得する。
            AuthorizationRequest status = parent.liveCreate.twitterApi.fetchRequestToken();
            handler.post(new ApplyStatusRunnable(this, status));

        } catch (ApiException e) {
            Logger.e(LiveCreateView.TAG, e.getMessage(), e);
            // UI work is posted rather than done here, because doInBackground runs off the thread
            // the handler belongs to.
            handler.post(new ShowOAuthErrorRunnable(this, e));
        }
        // The task returns nothing; results travel only through the handler.
        return null;
    }
}
