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
        // Calls access$2700 on the pager first, then b, on every run.
        ViewPager.access$2700(pager);
        pager.b();
    }

}
