package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.ViewAnimator;

/**
 * The live menu's root view, holding the menu of each orientation and the closing view. The back
 * key asks the owner to close the menu.
 */
final class LiveMenuAnimator extends ViewAnimator {
    private final Listener listener;

    LiveMenuAnimator(Context context, Listener listener) {
        super(context);
        this.listener = listener;
        // holding the focus in touch mode too, the menu sees the back key before the activity does
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Taking focus once attached lets dispatchKeyEvent receive the back key.
        requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Acting only on the release means one press asks once. The press itself is passed on to
        // super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            listener.onRetryRequested();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    interface Listener {
        void onRetryRequested();
    }
}
