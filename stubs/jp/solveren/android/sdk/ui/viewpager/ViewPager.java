// Stand-in for the SDK's repackaged (obfuscated) copy of the support library's ViewPager: a horizontal pager that
// shows one page of its adapter at a time, moves a page on a horizontal swipe, and tells its listener
// (OnPageChangeListener.onPageSelected) the page selected. Members the SDK calls only; requestPageLayout and
// showNextPage are the auto-scroll step AutoScrollTask runs.
package jp.solveren.android.sdk.ui.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ViewPager extends ViewGroup {

    private ViewPagerAdapter adapter;
    private OnPageChangeListener listener;
    private int currentItem;
    private float downX;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ViewPagerAdapter adapter) {
        removeAllViews();
        this.adapter = adapter;
        this.currentItem = 0;
        // Builds all pages and destroys none; the support ViewPager keeps only pages near the
        // current one.
        for (int i = 0; i < adapter.getCount(); i++) {
            adapter.instantiateItem(this, i);
        }
        showCurrent();
    }

    public void setOnPageChangeListener(OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return this.currentItem;
    }

    public void setCurrentItem(int item) {
        if (this.adapter == null || item < 0 || item >= this.adapter.getCount() || item == this.currentItem) {
            return;
        }
        this.currentItem = item;
        showCurrent();
        if (this.listener != null) {
            this.listener.onPageSelected(item);
        }
    }

    /** Lays the pages out again (the auto-scroll step's first half). */
    static void requestPageLayout(ViewPager pager) {
        pager.requestLayout();
    }

    /** Moves to the next page, from the last back to the first. */
    void showNextPage() {
        if (this.adapter != null && this.adapter.getCount() > 0) {
            setCurrentItem((this.currentItem + 1) % this.adapter.getCount());
        }
    }

    private void showCurrent() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == this.currentItem ? VISIBLE : GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Claims every touch, so pages get no clicks; the support ViewPager intercepts only
        // horizontal drags.
        return true;
    }

    /** A swipe of more than a quarter of the width moves one page. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            this.downX = event.getX();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float dx = event.getX() - this.downX;
            if (Math.abs(dx) > getWidth() / 4f) {
                setCurrentItem(this.currentItem + (dx < 0 ? 1 : -1));
            }
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            measureChild(getChildAt(i), widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }

    /** The page-selected listener. */
    public interface OnPageChangeListener {
        void onPageSelected(int position);
    }
}
