/*
 * Close-button header for the live-creation form: it inflates its layout into itself, wires the
 * close button container to HeaderClickListener, and reports its cancel type as CLOSE.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;

/**
 * 閉じるボタンを含むヘッダーです。
 */
public class SdkLiveCreateHeader extends CommonHeader {

    /**
     * インスタンスを生成します。
     *
     * @param context コンテキスト
     * @param attrs XMLレイアウトに定義された属性値
     */
    public SdkLiveCreateHeader(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this view as root attaches the layout's views, so findViewById below
        // finds the close button.
        inflate(context, R.layout.niconico_sdk_prefix_livecreateview_common_header, this);

        final RelativeLayout closeButtonContainer = (RelativeLayout)
                findViewById(R.id.niconico_sdk_prefix_livecreateview_close_button);
        closeButtonContainer.setOnClickListener(new HeaderClickListener(this));
    }

    @Override
    public int getCancelButtonType() {
        return CommonHeader.CancelButtonType.CLOSE;
    }
}
