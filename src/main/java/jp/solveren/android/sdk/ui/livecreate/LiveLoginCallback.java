/*
 * Continues the form's load after the live-support check. When live is supported, it requires
 * login and restores the SNS toggle. On the first load it either fetches the user name and
 * communities directly or, while the view-check state is still UNCHECKED, first runs a login
 * action-log task whose LiveCreateCallback marks the state and then fetches. Failures hide the
 * loading view and, through the requesting latch, show a single dialog.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.backend.api.log.LoginActionLog;
import jp.solveren.android.sdk.core.common.state.ViewCheckState;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class LiveLoginCallback implements GpuNameReporter.LiveSupportCallback {
    final LiveCreateFormView owner;

    LiveLoginCallback(final LiveCreateFormView owner) {
        this.owner = owner;
    }

    @Override
    public final void onSupported() {
        final boolean loggedIn = owner.checkLogin();
        if (!loggedIn) {
            owner.hideLoading();
        } else {
            owner.twitterToggle.setChecked(owner.client.getState().getShareSettings().isTwitterOn());
            // After a completed first load, a new showing only restores the SNS toggle and hides
            // the loading view.
            if (!owner.initialLoad) {
                owner.hideLoading();
                return;
            }
            if (owner.client.getState().getViewCheckState() != ViewCheckState.UNCHECKED) {
                owner.fetchUserName();
                owner.fetchCommunityList();
            } else {
                // Loading stays visible until LiveCreateCallback reports an error or the community
                // task's onFinish hides it.
                owner.showLoading();
                final LiveCreateCallback callback = new LiveCreateCallback(owner);
                final LoginActionLog requestOption = new LoginActionLog(LoginActionLog.Type.DEFAULT);
                final ActionLogTask loader = new ActionLogTask(owner.context, owner.client, requestOption, new Handler());
                loader.setCallback(callback);
                loader.execute();
            }
        }
    }

    @Override
    public final void onError(final String title) {
        owner.hideLoading();
        if (!owner.requesting) {
            owner.requesting = true;
            DialogFactory.createWithMessage(owner.context, owner.client, title, new ExitDialogListener(owner)).show();
        }
    }

    @Override
    public final void onValidationError() {
        owner.hideLoading();
        if (!owner.requesting) {
            owner.requesting = true;
            DialogFactory.create(owner.getContext(), owner.client, R.string.niconico_sdk_prefix_live_support_validation_error,
                    new ReturnDialogListener(owner)).show();
        }
    }
}
