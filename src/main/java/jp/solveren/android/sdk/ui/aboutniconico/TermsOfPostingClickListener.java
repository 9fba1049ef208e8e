/*
 * Forwards an allowed click on the terms-of-posting box to the view's listener through
 * onTermsOfPostingClick, and does nothing when no listener is set.
 */
package jp.solveren.android.sdk.ui.aboutniconico;

import jp.solveren.android.sdk.ui.GuardedClickListener;

/**
 * 投稿規約呼び出しリスナ。
 *
 */
final class TermsOfPostingClickListener extends GuardedClickListener {
    final AboutNiconicoView view;
    
    /**
     * インスタンスを生成する。
     *
     * @param view ビュー
     * @param condition 条件
     */
    TermsOfPostingClickListener(
            final AboutNiconicoView view,
            final ClickCondition condition) {
        super(condition);
        this.view = view;
    }
    
    @Override
    protected void onClickAllowed() {
        // The listener is read at click time, so one set after construction is still reached.
        if (view.listener != null) {
            view.listener.onTermsOfPostingClick();
        }
    }
}
