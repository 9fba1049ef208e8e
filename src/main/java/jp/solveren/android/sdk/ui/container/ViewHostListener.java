package jp.solveren.android.sdk.ui.container;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ViewAnimator;

import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.navigation.BackNavigable;

/**
 * 画面フローの各画面を重ねて持つルートViewです。ヘッダーのボタンと戻るキーを画面フローへ渡します。
 */
public class ViewHostListener extends ViewAnimator {

    private final ViewHostCallback callback;

    ViewHostListener(final Context context, final ViewHostCallback callback) {
        super(context);
        this.callback = callback;
        // holding the focus, the flow sees the back key before the popup window takes it
        setFocusableInTouchMode(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Taking focus once attached, with setFocusableInTouchMode in the constructor, is what
        // lets dispatchKeyEventPreIme below see the back key at all.
        requestFocus();
    }

    /**
     * ヘッダーの閉じる・戻るボタンが押された際に呼ばれます。
     * @param header 押されたボタンを持つヘッダー
     */
    public void onHeaderClick(final CommonHeader header) {
        callback.onHeaderClick(header);
    }

    /**
     * The back key, seen here before the popup window takes it (as SdkLiveCreateEditText sees it)
     * unless a text field has it for the keyboard, goes back in the current screen's own history
     * (a web page) when it has one, else back in the flow.
     */
    @Override
    public boolean dispatchKeyEventPreIme(final KeyEvent event) {
        final View focused = findFocus();
        // Other keys, and the back key while a text editor has focus, go the normal way, so the
        // keyboard can close before the flow moves.
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK || focused != null && focused.onCheckIsTextEditor()) {
            return super.dispatchKeyEventPreIme(event);
        }
        // Only ACTION_UP acts, but the DOWN is consumed too, so one press goes back exactly once.
        if (event.getAction() == KeyEvent.ACTION_UP
                && !(getCurrentView() instanceof BackNavigable && ((BackNavigable) getCurrentView()).goBack())) {
            // Reached when the current screen is not BackNavigable or has no history of its own
            // left.
            callback.goBack();
        }
        return true;
    }
}
