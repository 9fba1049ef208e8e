/*
 * Runnable that, when run, calls onDismissed on the callback of the popup held by the wrapper.
 */
package jp.solveren.android.sdk.ui.container;

/**
 * ポップアップが閉じたことをコールバックへ通知します。
 */
final class DismissNotifyTask implements Runnable {

    final DismissListenerWrapper wrapper;

    DismissNotifyTask(final DismissListenerWrapper wrapper) {
        this.wrapper = wrapper;
    }

    @Override
    public void run() {
        wrapper.popup.callback.onDismissed();
    }
}
