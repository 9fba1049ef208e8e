/*
 * Lets a click reach the subclass's onClickAllowed only when the ClickCondition given at
 * construction returns true; otherwise the click is dropped.
 */
package jp.solveren.android.sdk.ui;

import android.view.View;

/**
 * 条件付きクリックリスナ。
 *
 */
public abstract class GuardedClickListener implements View.OnClickListener {
    private final ClickCondition condition;

    /**
     * インスタンスを生成する。
     *
     * @param condition
     *            条件
     */
    public GuardedClickListener(final ClickCondition condition) {
        this.condition = condition;
    }

    @Override
    public final void onClick(final View view) {
        // クリック可能な状態か検証する
        if (condition.check()) {
            // The condition is checked on every click, so it sees the state at that moment.
            onClickAllowed();
        }
    }

    /** クリックを実行する。 */
    protected abstract void onClickAllowed();

    /** クリックの実行可能性を検証する。 */
    public interface ClickCondition {

        /**
         * クリック可能かを検証する。
         *
         * @return クリック可能な場合はtrue。
         */
        boolean check();
    }
}
