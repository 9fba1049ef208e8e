/*
 * Runs on the handler's thread after LoadStatusTask fetches a Twitter request token, loading that
 * request into the OAuth view and then pushing the view as a screen.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.core.api.twitter.oauth.AuthorizationRequest;

final class ApplyStatusRunnable implements Runnable {

    final LoadStatusTask task;

    final AuthorizationRequest status;

    ApplyStatusRunnable(LoadStatusTask task, AuthorizationRequest status) {
        this.task = task;
        this.status = status;
    }

    @Override
    public final void run() {

        // Twitter連携画面を表示する。
        task.parent.liveCreate.twitterOAuthView.loadRequest(status);
        // The request is loaded first so the view already holds it when it is added.
        task.parent.liveCreate.addScreen(task.parent.liveCreate.twitterOAuthView);
    }
}
