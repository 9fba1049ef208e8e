package jp.solveren.android.sdk.ui.container;

import android.content.Context;
import android.view.KeyEvent;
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
    }

    /**
     * ヘッダーの閉じる・戻るボタンが押された際に呼ばれます。
     * @param header 押されたボタンを持つヘッダー
     */
    public void onHeaderClick(final CommonHeader header) {
        callback.onHeaderClick(header);
    }

    /**
     * The back key goes back in the current screen's own history (a web page) when it has one.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && getCurrentView() instanceof BackNavigable && ((BackNavigable) getCurrentView()).goBack()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
