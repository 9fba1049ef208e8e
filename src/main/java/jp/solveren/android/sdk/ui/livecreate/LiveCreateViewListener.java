/*
 * Reacts to actions on the create form. Starting a new broadcast and resuming an existing one both
 * first show loading, send an action log describing camera and mic use and account type, and
 * continue only in the callback once that log task reports back: LiveCreateStartCallback for a new
 * broadcast, OAuthTokenCallback for a resumed one. The other actions push the login or account
 * screen, start the Twitter token fetch, or close through showErrorView.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import java.util.List;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.core.api.user.AccountType;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.program.AudienceType;
import jp.solveren.android.sdk.backend.api.log.LiveCreateActionLog;

final class LiveCreateViewListener implements LiveCreateFormView.LiveCreateViewListener {

    final LiveCreateView liveCreate;

    LiveCreateViewListener(LiveCreateView liveCreate) {

        this.liveCreate = liveCreate;
    }

    @Override
    public final void onLoginRequired() {
        liveCreate.addScreen(liveCreate.loginView);
    }

    /**
     * The live id is handed on to LiveInfoFetchTask, which runs only after the action log is
     * sent.
     */
    @Override
    public final void onResumeLive(String liveId) {
        liveCreate.createForm.showLoading();
        GpuNameReporter reporter = GpuNameReporter.getInstance();
        // The nested conditional maps the two reporter flags to one usage value: camera and mic on
        // gives BOTH, camera alone gives CAMERA_ONLY, mic alone gives MIC_ONLY, neither gives OFF.
        LiveCreateActionLog.DeviceUsage cameraMic = (reporter.isCameraEnabled() && reporter.isMicEnabled()) ? LiveCreateActionLog.DeviceUsage.BOTH : ((reporter.isCameraEnabled() && !reporter.isMicEnabled()) ? LiveCreateActionLog.DeviceUsage.CAMERA_ONLY : ((!reporter.isCameraEnabled() && reporter.isMicEnabled()) ? LiveCreateActionLog.DeviceUsage.MIC_ONLY : LiveCreateActionLog.DeviceUsage.OFF));
        // The third argument is true only for a PREMIUM account.
        LiveCreateActionLog settings = new LiveCreateActionLog(
            cameraMic,
            LiveCreateActionLog.Mode.DEFAULT,
                (liveCreate.session.getAccount().getUser().getAccountType() == AccountType.PREMIUM));
        ActionLogTask task = new ActionLogTask(
            liveCreate.context,
            liveCreate.session,
            settings,
            new Handler());
        // The callback is attached before execute() so the log result can continue the flow.
        task.setCallback(new OAuthTokenCallback(this, liveId));
        task.execute();
    }

    @Override
    public final void onCreateLive(Community community, String title, String description, List<AudienceType> permittedAudiences, boolean useTimeshift, boolean useCameraAndMic, boolean postToTwitter, boolean isAllowAd) {
        liveCreate.createForm.showLoading();
        GpuNameReporter reporter = GpuNameReporter.getInstance();
        // Same device-usage mapping as in onResumeLive.
        LiveCreateActionLog.DeviceUsage cameraMic = (reporter.isCameraEnabled() && reporter.isMicEnabled()) ? LiveCreateActionLog.DeviceUsage.BOTH : ((reporter.isCameraEnabled() && !reporter.isMicEnabled()) ? LiveCreateActionLog.DeviceUsage.CAMERA_ONLY : ((!reporter.isCameraEnabled() && reporter.isMicEnabled()) ? LiveCreateActionLog.DeviceUsage.MIC_ONLY : LiveCreateActionLog.DeviceUsage.OFF));
        LiveCreateActionLog settings = new LiveCreateActionLog(
            cameraMic,
            LiveCreateActionLog.Mode.DEFAULT,
                (liveCreate.session.getAccount().getUser().getAccountType() == AccountType.PREMIUM));
        ActionLogTask task = new ActionLogTask(
            liveCreate.context,
            liveCreate.session,
            settings,
            new Handler());
        // Every form value is carried into the callback, since nothing is sent for the broadcast
        // until the action log succeeds.
        task.setCallback(new LiveCreateStartCallback(this, community, title, description, permittedAudiences, useTimeshift, useCameraAndMic, postToTwitter, isAllowAd));
        task.execute();
    }

    @Override
    public final void onAccountInfoRequested(boolean afterError) {
        // After an error, the account screen cannot be cancelled.
        liveCreate.accountInfoView.setCancelable(!afterError);
        liveCreate.addScreen(liveCreate.accountInfoView);
    }

    @Override
    public final void onClose() {
        liveCreate.showErrorView();
    }

    @Override
    public final void onTwitterAuthRequested() {
        // The Handler is created on the calling thread, so the runnables the task posts to it run
        // on that thread, not the background one.
        Handler handler = new Handler();
        // Twitter認証用のトークンを取得するタスクを開始する。
        new LoadStatusTask(this, handler).execute();
    }

    @Override
    public final void onReset() {
        liveCreate.showErrorView();
    }
}
