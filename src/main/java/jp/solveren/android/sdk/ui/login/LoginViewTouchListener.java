/*
 * Hides the soft keyboard on any touch in the login view's scroll area, using the window token of
 * the touched view.
 */
package jp.solveren.android.sdk.ui.login;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class LoginViewTouchListener implements View.OnTouchListener {
    final LoginView outer;

    LoginViewTouchListener(LoginView outer) {
        this.outer = outer;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        outer.inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                                                         InputMethodManager.HIDE_NOT_ALWAYS);
        // Returning false leaves the event unconsumed, so the scroll view still handles it itself,
        // for example to scroll.
        return false;
    }
}
