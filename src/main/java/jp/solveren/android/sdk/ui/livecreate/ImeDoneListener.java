/*
 * Makes the create form's edit text non-focusable when the keyboard's Done action fires.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

final class ImeDoneListener implements TextView.OnEditorActionListener {
    final SdkLiveCreateEditText editText;

    ImeDoneListener(SdkLiveCreateEditText editText) {
        super();
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            this.editText.setFocusableAndInTouchMode(false);
        }
        // Returning false leaves the action unconsumed, so the TextView's own Done handling still
        // runs after this.
        return false;
    }
}
