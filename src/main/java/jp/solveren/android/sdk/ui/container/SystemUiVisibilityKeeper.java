/*
 * Listener that holds the system UI flags recorded when it was created. On any change to different
 * flags, it writes the recorded flags back onto the popup's content view, if that view exists.
 */
package jp.solveren.android.sdk.ui.container;

import android.view.View;

/**
 * ポップアップ表示中、アクティビティのシステムUI状態(フルスクリーン等)を保ちます。
 */
final class SystemUiVisibilityKeeper implements View.OnSystemUiVisibilityChangeListener {

    final PopupContainer popup;
    final int visibility;

    SystemUiVisibilityKeeper(final PopupContainer popup, final int visibility) {
        this.popup = popup;
        this.visibility = visibility;
    }

    @Override
    public void onSystemUiVisibilityChange(final int newVisibility) {
        // Equal values are skipped, so no flags are set when nothing changed.
        if (newVisibility != visibility && popup.getContentView() != null) {
            popup.getContentView().setSystemUiVisibility(visibility);
        }
    }
}
