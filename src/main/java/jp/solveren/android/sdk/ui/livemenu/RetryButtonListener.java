package jp.solveren.android.sdk.ui.livemenu;

import jp.solveren.android.sdk.ui.error.ErrorView;

/**
 * Hands the closing view's steps on to the menu's callback, when one is set.
 */
final class RetryButtonListener implements ErrorView.Listener {
    /**
     * callback is read on each event, so one set or cleared later takes effect. With none set, the
     * event is ignored.
     */
    final LiveMenu menu;

    RetryButtonListener(LiveMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onCloseRequested() {
        if (menu.callback != null) {
            menu.callback.onCloseRequested();
        }
    }

    @Override
    public void onDismissed() {
        if (menu.callback != null) {
            menu.callback.onDismissed();
        }
    }
}
