/*
 * Handles the header's cancel button by saving the form settings first and then closing the form.
 */
package jp.solveren.android.sdk.ui.livecreate;

import jp.solveren.android.sdk.ui.commonheader.CommonHeader;

final class HeaderCancelListener implements CommonHeader.OnCancelListener {

    private final LiveCreateFormView view;

    HeaderCancelListener(final LiveCreateFormView view) {
        this.view = view;
    }

    @Override
    public final void onCancel() {
        view.saveSettings();
        // The listener is not null-checked here, so it must already be set.
        view.listener.onClose();
    }
}
