/*
 * Loads a community icon from a URL in the background and shows it on the detail view, falling
 * back to the no-icon display when no bitmap comes back.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.graphics.Bitmap;

import jp.solveren.android.sdk.loader.BitmapLoadTask;

final class IconLoadTask extends BitmapLoadTask {
    final SdkLiveDetailView view;

    IconLoadTask(SdkLiveDetailView view, String url) {
        super(url);
        this.view = view;
    }

    @Override
    protected final void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            this.view.communityIconView.setImageBitmap(bitmap);
            return;
        }
        this.view.showNoCommunityIcon();
    }

    @Override
    protected final void onPostExecute(Object result) {
        // The result is cast to Bitmap, so a null result from the load reaches the fallback branch
        // in onBitmapLoaded.
        onBitmapLoaded((Bitmap) result);
    }
}
