/*
 * Exchanges the request token and verifier from the OAuth view for an access token on a background
 * thread, saves it in the account's Twitter token store, and then posts TwitterTokenSavedRunnable;
 * an ApiException instead posts TwitterTokenErrorRunnable.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.AsyncTask;
import android.os.Handler;

import jp.solveren.android.sdk.core.api.twitter.oauth.RequestToken;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.infrastructure.Logger;

final class SaveTwitterTokenTask extends AsyncTask {

    /**
     * 親リスナ。
     */
    final TwitterOAuthListener parent;

    /**
     * Twitter認可のための一時トークン。
     */
    final RequestToken token;

    /**
     * 認可コード。
     */
    final String verifier;

    /**
     * 呼び出し元で作成しメインスレッドに紐付けたHandler。
     */
    final Handler handler;

    /**
     * コンストラクタ。
     */
    SaveTwitterTokenTask(TwitterOAuthListener parent, RequestToken token, String verifier, Handler handler) {

        this.parent = parent;
        this.token = token;
        this.verifier = verifier;
        this.handler = handler;
    }

    @Override
    protected final Object doInBackground(Object[] args) {

        try {
            // 認可コードからトークンを取得し、保存する。
            RequestToken result = parent.parent.twitterApi.fetchAccessToken(token, verifier);
            // The token is saved before the success runnable is posted, so the view goes back only
            // after the store holds it.
            parent.parent.session.getAccount().getTwitterTokenStore().save(result);
            handler.post(new TwitterTokenSavedRunnable(this));
        } catch (ApiException e) {
            Logger.e(LiveCreateView.TAG, e.getMessage(), e);
            // When fetchAccessToken throws, save is skipped and nothing is stored.
            handler.post(new TwitterTokenErrorRunnable(this, e));
        }

        return null;
    }
}
