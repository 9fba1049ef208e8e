/*
 * Header that shows either a close button or a back button according to its cancel type, plus a
 * reload button shown only while it has a listener. Back and close both get a
 * CommonHeaderClickListener for this header, and the stored type is what getCancelButtonType
 * reports to whoever handles that tap.
 */
package jp.solveren.android.sdk.ui.commonheader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.solveren.android.sdk.R;

/**
 * ロゴ、閉じる(または戻る)ボタン、リロードボタンを持つSDK共通ヘッダーです。
 */
public final class SdkCommonHeader extends CommonHeader {

    private final View backButton;
    private final View closeButton;
    private final View reloadButton;
    /**
     * Starts as CLOSE, and the constructor applies it again so the visibility matches.
     */
    private int cancelButtonType = CancelButtonType.CLOSE;

    public SdkCommonHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.niconico_sdk_prefix_niconico_common_header, this);
        backButton = findViewById(R.id.niconico_sdk_prefix_common_header_back_button);
        closeButton = findViewById(R.id.niconico_sdk_prefix_common_header_close_button);
        reloadButton = findViewById(R.id.niconico_sdk_prefix_common_header_reload_button);
        // Both buttons hand the tap to the screen container, which acts on the button type.
        backButton.setOnClickListener(new CommonHeaderClickListener(this));
        closeButton.setOnClickListener(new CommonHeaderClickListener(this));
        // Applies the default, so exactly one of close and back is visible from the start.
        setCancelButton(CancelButtonType.CLOSE);
    }

    /**
     * キャンセルボタンの種類を設定します。CLOSEは右の閉じるボタン、CANCELは左の戻るボタンを表示します。
     * @param type CancelButtonType
     */
    public void setCancelButton(final int type) {
        cancelButtonType = type;
        // Any type other than CLOSE or CANCEL hides both buttons.
        closeButton.setVisibility(type == CancelButtonType.CLOSE ? VISIBLE : GONE);
        backButton.setVisibility(type == CancelButtonType.CANCEL ? VISIBLE : GONE);
    }

    @Override
    public int getCancelButtonType() {
        return cancelButtonType;
    }

    /**
     * リロードボタンのリスナーを設定します。リスナーが設定されている間だけボタンを表示します。
     * @param listener リスナー
     */
    public void setReloadButtonOnClickListener(final View.OnClickListener listener) {
        reloadButton.setOnClickListener(listener);
        // Passing null hides the reload button, and a new listener shows it again.
        reloadButton.setVisibility(listener == null ? GONE : VISIBLE);
    }
}
