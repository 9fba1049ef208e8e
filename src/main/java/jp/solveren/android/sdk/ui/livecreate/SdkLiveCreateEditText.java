/*
 * Edit text for the live-creation form that becomes unfocusable when the keyboard back key is
 * released or when it loses focus.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * キーボードのバックキーでフォーカスを外す機能をもった EditText です。
 */
public class SdkLiveCreateEditText extends EditText {

    public SdkLiveCreateEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // On focus loss the field turns unfocusable and hides the keyboard; touch and IME action
        // listeners are attached as well.
        setOnFocusChangeListener(new FocusClearListener(this));
        setOnTouchListener(new EditTextTouchListener(this));
        setOnEditorActionListener(new ImeDoneListener(this));
    }

    @Override
    public boolean onKeyPreIme(final int keyCode, final KeyEvent event) {
        // Only the release of the back key is handled here; the press goes to super as usual.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            setFocusableAndInTouchMode(false);
            // Returning false lets the back key continue on to the input method, which closes the
            // keyboard.
            return false;
        }
        // Other keys go to the input method first, as usual.
        return super.onKeyPreIme(keyCode, event);
    }

    /**
     * Sets both flags together, so the field is either focusable by key and by touch or by
     * neither.
     */
    public void setFocusableAndInTouchMode(final boolean focusableAndInTouchMode) {
        setFocusable(focusableAndInTouchMode);
        setFocusableInTouchMode(focusableAndInTouchMode);
    }
}
