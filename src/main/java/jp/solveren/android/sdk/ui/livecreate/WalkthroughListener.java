package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.walkthrough.SdkWalkThroughView;

/**
 * Stores the walkthrough confirmation so later createView calls skip it.
 */
final class WalkthroughListener implements SdkWalkThroughView.SdkWalkThroughViewListener {

    final LiveCreateView view;

    WalkthroughListener(LiveCreateView view) {
        this.view = view;
    }

    @Override
    public final void onConfirmed() {
        // apply() writes asynchronously; the in-memory value is visible at once for the next
        // createView.
        view.walkthroughPreferences.edit().putBoolean("walkthrough_confirmed", true).apply();
        view.addScreen(view.createForm);
    }
}
