package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.api.check.AccessCheckRequest;
import jp.solveren.android.sdk.core.common.state.ViewCheckState;
import jp.solveren.android.sdk.internal.AccessCheckTask;
import jp.solveren.android.sdk.internal.GpuNameReporter;
import jp.solveren.android.sdk.ui.dialog.MessageDialogFactory;

/**
 * Handles the result of the GPU name validation started when the login view appears.
 */
final class LiveSupportLoginCallback implements GpuNameReporter.ValidationCallback {

    final LoginView outer;

    LiveSupportLoginCallback(LoginView outer) {
        this.outer = outer;
    }

    @Override
    public final void onSuccess() {
        // 未確認の状態のときだけ確認タスクを実行する
        if (outer.sdkSession.getStatus().getViewCheckState() != ViewCheckState.UNCHECKED) {
            outer.hideLoading();
            return;
        }

        AccessCheckTask loginTask = new AccessCheckTask(
                outer.getContext(), outer.sdkSession,
                new AccessCheckRequest(
                        AccessCheckRequest.Trigger.LOGIN_VIEW),
                new Handler());
        loginTask.setListener(new LoginTaskListener(outer));
        loginTask.execute();
    }

    /**
     * Both error paths hide the overlay first, then show a dialog whose dismissal leaves via
     * onValidationDismissed.
     */
    @Override
    public final void onError(String errorMessage) {
        outer.hideLoading();
        MessageDialogFactory.create(
                outer.getContext(), outer.sdkSession, errorMessage,
                new ErrorDialogListener(this)).show();
    }

    @Override
    public final void onValidationError() {
        outer.hideLoading();
        MessageDialogFactory.create(
                outer.getContext(), outer.sdkSession,
                R.string.niconico_sdk_prefix_live_support_validation_error,
                new ValidationErrorDialogListener(this)).show();
    }
}
