/*
 * Reloads the OAuth web view when the header's reload button is clicked. PostLoginOAuthView is
 * both the owner and the click condition.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.GuardedClickListener;

final class ReloadClickListener extends GuardedClickListener {

    final PostLoginOAuthView outer;

    ReloadClickListener(PostLoginOAuthView outer, GuardedClickListener.ClickCondition listener) {
        super(listener);
        this.outer = outer;
    }

    @Override
    protected final void onClickAllowed() {
        outer.webView.reload();
    }
}
