/*
 * Builds a two-page introduction screen. The constructor inflates the layout and creates each page
 * from an image, a caption and a description resource. It hands the pages to a
 * WalkThroughPagerAdapter and wires up the page indicator, the page-change listener and the start
 * button. PageChangeListener moves the indicator and shows the start button on the last page.
 * StartButtonClickListener disables that button and calls the WalkThroughListener's onFinish. The
 * context must be an Activity, because the constructor copies its window's system UI visibility
 * onto this view.
 */
package jp.solveren.android.sdk.ui.walkthrough;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.ui.viewpager.ViewPager;

/**
 * アプリ内容を説明するViewです
 */
public final class WalkThroughView extends LinearLayout {

    /**
     * Null until setSdkWalkThroughViewListener is called; StartButtonClickListener reads it on
     * each click and ignores clicks while it is null.
     */
    WalkThroughListener listener;

    /**
     * Viewを作成します
     * @param context Context
     */
    public WalkThroughView(final Context context) {
        super(context);

        // Viewを作成
        inflate(context, R.layout.niconico_sdk_prefix_walkthroughview, this);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.niconico_sdk_prefix_walkthroughview_viewpager);
        final List<View> pages = new ArrayList<View>();
        pages.add(createPage(
                R.drawable.niconico_sdk_prefix_slide_illust_step01,
                R.string.niconico_sdk_prefix_walkthroughview_page_1_caption,
                R.string.niconico_sdk_prefix_walkthroughview_page_1_description));
        pages.add(createPage(
                R.drawable.niconico_sdk_prefix_slide_illust_step02,
                R.string.niconico_sdk_prefix_walkthroughview_page_2_caption,
                R.string.niconico_sdk_prefix_walkthroughview_page_2_description));
        final WalkThroughPagerAdapter walkThroughPageAdapter = new WalkThroughPagerAdapter(pages);

        final SdkWalkThroughPagerIndicator pagerIndicator = (SdkWalkThroughPagerIndicator) findViewById(R.id.niconico_sdk_prefix_walkthroughview_indicator);
        final Button startButton = (Button) findViewById(R.id.niconico_sdk_prefix_walkthroughview_start_button);
        // The button is passed into its own listener so the listener can disable it on the first
        // click that reaches a listener.
        startButton.setOnClickListener(new StartButtonClickListener(this, startButton));

        viewPager.setAdapter(walkThroughPageAdapter);
        // The same adapter instance goes to the listener so it can compare the selected position
        // with the page count.
        viewPager.setOnPageChangeListener(new PageChangeListener(this, pagerIndicator, walkThroughPageAdapter, startButton));

        // ViewPagerIndicatorの設定を行う
        pagerIndicator.setPageCount(walkThroughPageAdapter.getCount());
        // Syncs the indicator with the pager's current item now, because the listener updates it
        // only from onPageSelected.
        pagerIndicator.setCurrentPage(viewPager.getCurrentItem());

        // 起動時のSystemUiVisibilityを設定
        final Activity activity = (Activity) context;
        // The cast throws ClassCastException if the view is created with a context that is not an
        // Activity, such as the application context.
        setSystemUiVisibility(activity.getWindow().getDecorView().getWindowSystemUiVisibility());
    }

    /**
     * イベント通知を行うリスナーを設定します
     * @param listener イベント通知するリスナー
     */
    public void setSdkWalkThroughViewListener(final WalkThroughListener listener) {
        this.listener = listener;
    }

    /**
     * CaptionとDescriptionとImage１枚からなるレイアウトを作成します
     * @param imageResource ResourceID
     * @param captionResource String ResourceID
     * @param descriptionResource Description ResourceID
     * @return 生成されたView
     */
    private View createPage(final int imageResource, final int captionResource, final int descriptionResource) {
        // Inflating with a null root leaves the page unattached and returns the page layout's own
        // root view, which the adapter adds to the pager later.
        final ViewGroup page = (ViewGroup) inflate(getContext(), R.layout.niconico_sdk_prefix_walkthroughview_page, null);
        final ImageView image = (ImageView) page.findViewById(R.id.niconico_sdk_prefix_walkthroughview_page_image);
        image.setImageResource(imageResource);

        final TextView caption = (TextView) page.findViewById(R.id.niconico_sdk_prefix_walkthroughview_page_caption);
        caption.setText(captionResource);
        final TextView description = (TextView) page.findViewById(R.id.niconico_sdk_prefix_walkthroughview_page_description);
        description.setText(descriptionResource);

        return page;
    }

    /**
     * ウォークスルー画面からのイベント通知を行うリスナー
     */
    public interface WalkThroughListener {
        /**
         * スタートボタン押下時に呼ばれます
         */
        void onFinish();
    }
}
