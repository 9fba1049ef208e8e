/*
 * Factory for screen transitions: slides built as TranslateAnimation relative to the parent, where
 * 1 is one full parent width or height, plus an overlay animation that stands still. Every
 * animation lasts DURATION. The forward and back pairs each move the two screens by the same
 * one-width step in opposite directions.
 */
package jp.solveren.android.sdk.ui.container;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 画面遷移のアニメーションです。呼び出しごとに新しいインスタンスを返します。
 */
public final class ScreenAnimations {

    /** 各アニメーションの長さ(ミリ秒) */
    static final long DURATION = 300;

    private ScreenAnimations() {
    }

    /** 次の画面が右から入る */
    public static Animation forwardIn() {
        return slide(1f, 0f, 0f, 0f);
    }

    /** 今の画面が左へ出る */
    static Animation forwardOut() {
        return slide(0f, -1f, 0f, 0f);
    }

    /** 今の画面は動かず、その上に次の画面が重なる */
    public static Animation overlayOut() {
        // Alpha from 1 to 1 changes nothing visible but keeps the view animating for the same 300
        // ms as the incoming screen.
        final Animation animation = new AlphaAnimation(1f, 1f);
        animation.setDuration(DURATION);
        return animation;
    }

    /** 前の画面が左から戻る */
    static Animation backIn() {
        return slide(-1f, 0f, 0f, 0f);
    }

    /** 今の画面が右へ出る */
    static Animation backOut() {
        return slide(0f, 1f, 0f, 0f);
    }

    /** 最初の画面が下から開く */
    public static Animation openIn() {
        return slide(0f, 0f, 1f, 0f);
    }

    /**
     * The arguments are fractions of the parent's size: for example, fromX 1 starts one parent
     * width to the right, and 0 ends in place.
     */
    private static Animation slide(final float fromX, final float toX, final float fromY, final float toY) {
        final Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, fromY, Animation.RELATIVE_TO_PARENT, toY);
        animation.setDuration(DURATION);
        return animation;
    }
}
