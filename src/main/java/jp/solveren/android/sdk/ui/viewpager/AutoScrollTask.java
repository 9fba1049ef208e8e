/*
 * Runnable that asks the given ViewPager for a page layout and then moves it to its next page, in
 * that order.
 */
package jp.solveren.android.sdk.ui.viewpager;

/**
 * ViewPager上で実行されるタスクです
 */
final class AutoScrollTask implements Runnable {

    /**
     * 参照となるViewPager
     */
    final ViewPager pager;

    AutoScrollTask(final ViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        ViewPager.requestPageLayout(pager);
        pager.showNextPage();
    }

}
