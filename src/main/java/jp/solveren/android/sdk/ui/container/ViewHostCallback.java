package jp.solveren.android.sdk.ui.container;

import jp.solveren.android.sdk.core.session.UiController;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;

/**
 * ヘッダーのボタンを画面フローの操作に変えます。
 */
final class ViewHostCallback implements UiController.Navigation {

    final ViewFlipperScreen screen;

    ViewHostCallback(final ViewFlipperScreen screen) {
        this.screen = screen;
    }

    /**
     * A set cancel listener is checked before the button type. CLOSE and CANCEL lead to different
     * screen operations.
     */
    void onHeaderClick(final CommonHeader header) {
        // A screen's own cancel listener takes the place of the default close or back.
        if (header.getOnCancelListener() != null) {
            header.getOnCancelListener().onCancel();
        } else if (header.getCancelButtonType() == CommonHeader.CancelButtonType.CLOSE) {
            screen.showErrorView();
        } else {
            // Any type other than CLOSE goes back one screen.
            screen.goBack();
        }
    }

    /**
     * Goes back as the flow does on the back key.
     */
    @Override
    public void goBack() {
        screen.onBackPressed();
    }
}
