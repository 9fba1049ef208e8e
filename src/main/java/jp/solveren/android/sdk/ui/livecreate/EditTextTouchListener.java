/*
 * Touch handler for SdkLiveCreateEditText that makes the field focusable on first touch and, when
 * it is focused and scrollable, stops the parent from intercepting the gesture so the text can
 * scroll.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.view.MotionEvent;
import android.view.View;

final class EditTextTouchListener implements View.OnTouchListener {

    final SdkLiveCreateEditText editText;

    EditTextTouchListener(SdkLiveCreateEditText et) {
        this.editText = et;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {

        if (!editText.isFocusable() || !editText.isFocusableInTouchMode()) {

            editText.setFocusableAndInTouchMode(true);
        }

        if (editText.isVerticalScrollBarEnabled()
            && editText.isFocused()
            && event.getAction() == MotionEvent.ACTION_DOWN) {

            v.getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Forwarding to the view's own onTouchEvent keeps normal text-field handling, and its
        // result tells Android whether the event was consumed.
        return v.onTouchEvent(event);
    }
}
