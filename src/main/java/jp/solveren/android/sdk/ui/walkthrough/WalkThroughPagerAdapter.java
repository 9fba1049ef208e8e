/*
 * Pager adapter over a list of prebuilt page views: each view serves as its own page key, is added
 * to the container when instantiated and is removed when destroyed.
 */
package jp.solveren.android.sdk.ui.walkthrough;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import jp.solveren.android.sdk.ui.viewpager.ViewPagerAdapter;

/**
 * ウォークスルー画面のViewPagerを実装するためのPagerAdapterです
 */
public final class WalkThroughPagerAdapter extends ViewPagerAdapter {

    private final List<View> pages;

    /**
     * PagerAdapterを作成します
     * @param pages 表示するViewのリスト
     */
    public WalkThroughPagerAdapter(final List<View> pages) {
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // The same View instance is reused for its position, and addView fails if the view still
        // has a parent, so destroyItem must remove it before it can be added again.
        final View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(final ViewGroup container, final Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        // instantiateItem returns the view itself as the page object, so equality identifies which
        // view belongs to a page.
        return view.equals(object);
    }
}
