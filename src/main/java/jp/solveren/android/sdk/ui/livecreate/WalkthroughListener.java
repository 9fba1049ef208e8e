/*
 * When the walkthrough finishes, stores the confirmed flag that LiveCreateView.createView reads,
 * so later visits open the create form, and shows the form now.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.walkthrough.WalkThroughView;

final class WalkthroughListener implements WalkThroughView.WalkThroughListener {

    final LiveCreateView view;

    WalkthroughListener(LiveCreateView view) {
        this.view = view;
    }

    @Override
    public final void onFinish() {
        view.walkthroughPreferences.edit().putBoolean("walkthrough_confirmed", true).apply();
        view.addScreen(view.createForm);
    }
}
