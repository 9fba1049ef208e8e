/*
 * Routes the animator's retry request back to the LiveMenu, which shows a retry view only when its
 * listener is set.
 */
package jp.solveren.android.sdk.ui.livemenu;

/**
 * リトライ要求を受けてリトライビューを表示するリスナーです。
 */
final class RetryListener implements LiveMenuAnimator.Listener {

    /**
     * 参照となる放送メニュー。
     */
    final LiveMenu menu;

    /**
     * 初期化します。
     * @param menu 参照となる放送メニュー
     */
    RetryListener(final LiveMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onRetryRequested() {
        menu.showRetryView();
    }
}
