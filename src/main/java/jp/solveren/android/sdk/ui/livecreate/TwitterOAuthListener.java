/*
 * Receives the OAuth view's outcome: cancelling calls goBack, and a received verifier starts
 * SaveTwitterTokenTask with a Handler created on the calling thread so the task's results come
 * back there.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import jp.solveren.android.sdk.core.api.twitter.oauth.RequestToken;
import jp.solveren.android.sdk.ui.twitterauth.TwitterOAuthView;

/**
 * Twitterの認証情報が作られた直後のリスナ。
 * このリスナはTwitterOAuthViewのリスナからのコールバックを受け取り、
 * Twitterの認証情報を保存するAPIとのインターフェースとして機能する。
 */
final class TwitterOAuthListener implements TwitterOAuthView.TwitterOAuthListener {

    final LiveCreateView parent;

    TwitterOAuthListener(LiveCreateView parent) {
        this.parent = parent;
    }

    @Override
    public final void onCancel() {
        // このViewにおける、キャンセル時変化点。
        // 生放送設定画面の表示に戻る。
        parent.goBack();
    }

    @Override
    public final void onVerifierReceived(RequestToken token, String verifier) {
        Handler handler = new Handler();
        new SaveTwitterTokenTask(this, token, verifier, handler).execute();
    }
}
