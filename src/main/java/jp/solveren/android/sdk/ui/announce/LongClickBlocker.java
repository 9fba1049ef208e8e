/*
 * Consumes every long press on the view it is attached to by returning true, so the view's default
 * long-press handling does not run.
 */
package jp.solveren.android.sdk.ui.announce;

import android.view.View;

/**
 * Webページ上の長押しイベントを阻止します
 */
public final class LongClickBlocker implements View.OnLongClickListener {

    /**
     * 保持している外側のクラスの参照
     */
    final View view;

    public LongClickBlocker(final View view) {
        this.view = view;
    }

    @Override
    public boolean onLongClick(final View v) {
        // 長押し時は何もしない
        return true;
    }
}
