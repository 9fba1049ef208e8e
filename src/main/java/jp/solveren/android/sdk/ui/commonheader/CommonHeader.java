package jp.solveren.android.sdk.ui.commonheader;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 画面上部の共通ヘッダーの基底クラスです。
 * The screen container reads the cancel button type (and the cancel listener, if one is set)
 * when the header's close or back button is tapped.
 */
public abstract class CommonHeader extends RelativeLayout {

    /**
     * Null by default, and then the container acts on the cancel button type.
     */
    private OnCancelListener onCancelListener;

    public CommonHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * キャンセルボタンの種類を返します。
     * @return CancelButtonType.CLOSE (フローを閉じる) または CancelButtonType.CANCEL (前の画面に戻る)
     */
    public abstract int getCancelButtonType();

    /**
     * キャンセル時のリスナーを設定します。設定されている場合、閉じる・戻るの代わりにこちらが呼ばれます。
     * @param listener リスナー
     */
    public void setOnCancelListener(final OnCancelListener listener) {
        this.onCancelListener = listener;
    }

    public OnCancelListener getOnCancelListener() {
        return onCancelListener;
    }

    /** キャンセルボタンの種類 */
    public static final class CancelButtonType {
        /** フローを閉じる */
        public static final int CLOSE = 0;
        /** 前の画面に戻る */
        public static final int CANCEL = 1;

        private CancelButtonType() {
        }
    }

    /** キャンセル時に呼ばれるリスナー */
    public interface OnCancelListener {
        void onCancel();
    }
}
