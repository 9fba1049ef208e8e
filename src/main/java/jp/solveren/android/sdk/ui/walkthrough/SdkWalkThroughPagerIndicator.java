/*
 * Shows one dot per walkthrough page in a horizontal row and marks the current page. setPageCount
 * rebuilds the dots and marks the first one. setCurrentPage repaints every dot, so it only has an
 * effect once setPageCount has created children.
 */
package jp.solveren.android.sdk.ui.walkthrough;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jp.solveren.android.sdk.R;

/**
 * ウォークスルーのページ数と現在のページを点で表示します
 */
public final class SdkWalkThroughPagerIndicator extends LinearLayout {

    public SdkWalkThroughPagerIndicator(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * ページ数を設定します
     * @param count ページ数
     */
    public void setPageCount(final int count) {
        // Dropping the old dots first keeps the child count equal to count, and a count of zero or
        // less leaves the row empty.
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(new ImageView(getContext()));
        }
        // With no dots, the loop in setCurrentPage has nothing to mark.
        setCurrentPage(0);
    }

    /**
     * 現在のページを設定します
     * @param page 現在のページ
     */
    public void setCurrentPage(final int page) {
        for (int i = 0; i < getChildCount(); i++) {
            final ImageView dot = (ImageView) getChildAt(i);
            // A page outside 0..count-1 matches no index, so every dot stays inactive.
            dot.setImageResource(i == page
                    ? R.drawable.niconico_sdk_prefix_walkthroughview_indicator_active
                    : R.drawable.niconico_sdk_prefix_walkthroughview_indicator_deactive);
            dot.setSelected(i == page);
        }
    }
}
