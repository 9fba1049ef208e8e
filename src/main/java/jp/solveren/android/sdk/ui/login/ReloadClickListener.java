package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * Guarded, so a reload is ignored while the owning view cannot show.
 */
final class ReloadClickListener extends GuardedClickListener {

    final PostLoginOAuthView outer;

    ReloadClickListener(PostLoginOAuthView outer, GuardedClickListener.Guard listener) {
        super(listener);
        this.outer = outer;
    }

    @Override
    protected final void onClick() {
        outer.webView.reload();
    }
}
