/*
 * A blank view whose attachment to a window drives a two-step close. The listener is told first
 * that the close started, and then, TRANSITION_DURATION milliseconds later, that it finished.
 */
package jp.solveren.android.sdk.ui.error;

import android.content.Context;
import android.view.View;

/**
 * 画面フローを閉じる際に最後に積まれる空の画面です。表示され始めると閉じる要求を、
 * 遷移アニメーションが終わると閉じたことをリスナーへ通知します。
 */
public final class ErrorView extends View {

    /** 遷移アニメーションの長さ(ミリ秒) */
    private static final long TRANSITION_DURATION = 300;

    private Listener listener;

    public ErrorView(final Context context) {
        super(context);
    }

    public void setListener(final Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // If no listener was set before the view is attached, neither notice is sent. Setting a
        // listener later does nothing until the view is attached again.
        if (listener != null) {
            listener.onCloseRequested();
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onDismissed();
                }
            }, TRANSITION_DURATION);
        }
    }

    /** 画面フローを閉じる際のリスナー */
    public interface Listener {
        /** 閉じる遷移が始まった */
        void onCloseRequested();

        /** 閉じる遷移が終わった */
        void onDismissed();
    }
}
