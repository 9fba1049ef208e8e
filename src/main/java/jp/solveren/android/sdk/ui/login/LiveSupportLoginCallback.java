/*
 * Handles the result of the live-support check that LoginView starts when an animation begins.
 * When the check succeeds, it sends a login-view action log only if the session's view check is
 * still UNCHECKED. When the check fails, it hides the loading overlay and shows a dialog whose
 * button reports a validation dismissal.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.backend.api.log.LoginActionLog;
import jp.solveren.android.sdk.core.common.state.ViewCheckState;
import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class LiveSupportLoginCallback implements GpuNameReporter.LiveSupportCallback {

    final LoginView outer;

    LiveSupportLoginCallback(LoginView outer) {
        this.outer = outer;
    }

    @Override
    public final void onSupported() {
        // 未確認の状態のときだけ確認タスクを実行する
        if (outer.sdkSession.getState().getViewCheckState() != ViewCheckState.UNCHECKED) {
            // In any state other than UNCHECKED there is nothing to log, so this only lifts the
            // overlay that onAnimationStart showed.
            outer.hideLoading();
            return;
        }

        ActionLogTask loginTask = new ActionLogTask(
                outer.getContext(), outer.sdkSession,
                new LoginActionLog(
                        LoginActionLog.Type.LOGIN_VIEW),
                new Handler());
        // On success LoginTaskListener hides the overlay and marks the state CHECKED, so a later
        // callback takes the early return above.
        loginTask.setCallback(new LoginTaskListener(outer));
        loginTask.execute();
    }

    @Override
    public final void onError(String errorMessage) {
        outer.hideLoading();
        // The given message is shown as is, and dismissing the dialog goes to
        // onValidationDismissed.
        DialogFactory.createWithMessage(
                outer.getContext(), outer.sdkSession, errorMessage,
                new ErrorDialogListener(this)).show();
    }

    @Override
    public final void onValidationError() {
        outer.hideLoading();
        // This uses the same dismissal path as onError, but shows a fixed string resource instead
        // of a passed message.
        DialogFactory.create(
                outer.getContext(), outer.sdkSession,
                R.string.niconico_sdk_prefix_live_support_validation_error,
                new ValidationErrorDialogListener(this)).show();
    }
}
