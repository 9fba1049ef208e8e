/*
 * Screen listener that ignores the show and close-request events and dismisses the popup once the
 * screen flow has closed. The dismiss is posted to the handler rather than called directly, so it
 * runs later on that handler's thread.
 */
package jp.solveren.android.sdk.ui.container;

import android.os.Handler;

import jp.solveren.android.sdk.app.GpuNameReporter;

/**
 * 画面フローが閉じたらポップアップを閉じる、既定のスクリーンリスナーです。
 */
final class PopupScreenListener implements GpuNameReporter.ScreenListener {

    final PopupContainer popup;
    final Handler handler;

    PopupScreenListener(final PopupContainer popup, final Handler handler) {
        this.popup = popup;
        this.handler = handler;
    }

    @Override
    public void onScreenShowStarted() {
    }

    @Override
    public void onScreenShowFinished() {
    }

    @Override
    public void onScreenCloseRequested() {
    }

    @Override
    public void onScreenClosed() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                popup.dismiss();
            }
        });
    }
}
