// Stand-in for the SDK's repackaged (obfuscated) copy of the support library's PagerAdapter: the members
// the walkthrough's adapter overrides.
package jp.solveren.android.sdk.ui.viewpager;

import android.view.View;
import android.view.ViewGroup;

public abstract class ViewPagerAdapter {

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    /**
     * Takes no position here; PagerAdapter's destroyItem takes container, position and object.
     */
    public abstract void destroyItem(ViewGroup container, Object object);

    public abstract boolean isViewFromObject(View view, Object object);
}
