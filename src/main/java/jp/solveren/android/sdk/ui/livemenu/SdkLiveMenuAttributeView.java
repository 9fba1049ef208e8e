package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import jp.solveren.android.sdk.R;

/**
 * An empty marker in the menu layout: its sw600dp attribute says whether the screen is wide enough
 * to show each comment's number and time beside its text.
 */
public final class SdkLiveMenuAttributeView extends View {
    private final boolean viewInfo;

    public SdkLiveMenuAttributeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SdkLiveMenuAttributeView);
        // This is read once, at inflation. A layout without the attribute counts as not wide.
        viewInfo = array.getBoolean(R.styleable.SdkLiveMenuAttributeView_sw600dp, false);
        array.recycle();
    }

    public boolean hasViewInfo() {
        return viewInfo;
    }
}
