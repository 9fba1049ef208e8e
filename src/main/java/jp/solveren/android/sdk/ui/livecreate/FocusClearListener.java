/*
 * Whenever the edit text loses focus, this makes it unfocusable and hides the soft keyboard.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FocusClearListener implements View.OnFocusChangeListener {

    private final SdkLiveCreateEditText view;

    FocusClearListener(final SdkLiveCreateEditText view) {
        this.view = view;
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        // フォーカスを失ったときにキーボードを閉じる
        if (!hasFocus) {
            // The field stays unfocusable until setFocusableAndInTouchMode(true) is called again.
            view.setFocusableAndInTouchMode(false);
            final InputMethodManager imm =
                    (InputMethodManager) view.getContext().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS does not hide a keyboard that was opened with SHOW_FORCED.
            imm.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
