/*
 * Keeps the walkthrough's page indicator on the selected page and reveals the start button when
 * the last page is selected.
 */
package jp.solveren.android.sdk.ui.walkthrough;

import android.view.View;
import android.widget.Button;

import jp.solveren.android.sdk.ui.viewpager.ViewPager;

/**
 * ページ遷移時のイベントを監視します
 */
final class PageChangeListener implements ViewPager.OnPageChangeListener {

    final WalkThroughView view;
    final SdkWalkThroughPagerIndicator indicator;
    final WalkThroughPagerAdapter adapter;
    final Button button;

    PageChangeListener(final WalkThroughView view, final SdkWalkThroughPagerIndicator indicator, final WalkThroughPagerAdapter adapter, final Button button) {
        this.view = view;
        this.indicator = indicator;
        this.adapter = adapter;
        this.button = button;
    }

    @Override
    public void onPageSelected(final int position) {
        indicator.setCurrentPage(position);

        // 最終ページでスタートボタンを表示する
        if (position == adapter.getCount() - 1) {
            button.setVisibility(View.VISIBLE);
        }
    }
}
