/*
 * Continues live creation once the action log for the create request has been sent. On success it
 * gathers the form values together with the session's category, configured tags and ad flag,
 * builds a LiveCreateRequest and starts LiveIdFetchTask, whose result goes to TweetCallback; it
 * also stores the submitted values on the session before the task starts. On failure it hides the
 * create form's loading state and shows an error dialog.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.os.Handler;

import java.util.List;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.core.api.live.create.LiveCreateRequest;
import jp.solveren.android.sdk.program.ProgramTag;
import jp.solveren.android.sdk.program.TagType;
import jp.solveren.android.sdk.program.AudienceType;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.domain.api.ApiClient;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LiveCreateStartCallback implements ActionLogTask.Callback {

    final LiveCreateViewListener parent;

    final Community community;

    final String title;

    final String description;

    final List<AudienceType> permittedAudiences;

    final boolean useTimeshift;

    /**
     * Passed into the request and logged; the action log's device usage is computed separately by
     * the caller from GpuNameReporter.
     */
    final boolean useCameraAndMic;

    final boolean postToTwitter;

    /**
     * Used here only to store on the session; the request's ad setting comes from GpuNameReporter
     * instead.
     */
    final boolean isAllowAd;

    LiveCreateStartCallback(LiveCreateViewListener parent, Community community, String title, String description, List<AudienceType> permittedAudiences, boolean useTimeshift, boolean useCameraAndMic, boolean postToTwitter, boolean isAllowAd) {
        this.parent = parent;
        this.community = community;
        this.title = title;
        this.description = description;
        this.permittedAudiences = permittedAudiences;
        this.useTimeshift = useTimeshift;
        this.useCameraAndMic = useCameraAndMic;
        this.postToTwitter = postToTwitter;
        this.isAllowAd = isAllowAd;
    }

    @Override
    public final void onSuccess() {
        LiveCreateView liveCreateView = parent.liveCreate;
        String communityId = community.getId();
        // permittedAudiences must hold at least one element, or get(0) throws before any request is
        // sent.
        Logger.d(
            LiveCreateView.TAG,
            "LiveCreateParam is " + title + "," + description + "," + permittedAudiences.get(0) + "," + communityId + "," + useTimeshift + "," + useCameraAndMic);
        // The category comes from the environment's live config, not from the form.
        String category = liveCreateView.session.getEnvironment().getLiveConfig().getCategory();
        List<String> tagStrings = liveCreateView.session.getLiveCreation().getSettings().getTagNames();
        // Tag names configured for live creation are converted by LiveInputValidator.toTags before
        // being sent.
        List<ProgramTag> tags = LiveInputValidator.toTags(tagStrings);
        // The request takes a disable flag, so the reporter's enabled state is inverted: ad
        // enabled true becomes disableAd false.
        boolean disableAd = !GpuNameReporter.getInstance().isAdEnabled();
        LiveCreateRequest request = new LiveCreateRequest(
            communityId,
            title,
            description,
            this.permittedAudiences,
            useTimeshift,
            category,
            useCameraAndMic,
            tags,
            disableAd);
        // 生放送を作成するタスクを開始する。
        LiveIdFetchTask task = new LiveIdFetchTask(
            liveCreateView.session,
            new Handler(),
            new ApiClient<>(
                liveCreateView.session),
            request);
        // Set before execute() below, so TweetCallback, carrying the Twitter choice and the title,
        // is in place before the task can report.
        task.setListener(new TweetCallback(liveCreateView, postToTwitter, title));
        LiveCreateParams params = new LiveCreateParams(
            liveCreateView,
            title,
            description,
            useTimeshift,
            this.permittedAudiences,
            community);
        // The form values and ad choice are saved on the session before the task starts, so they
        // are in place by the time the task can report back.
        liveCreateView.session.getLiveCreation().setLiveCreateForm(params);
        liveCreateView.session.getLiveCreation().setAllowAd(isAllowAd);
        task.execute();
    }

    @Override
    public final void onError(ApiException.ApiErrorCode errorCode) {
        parent.liveCreate.createForm.hideLoading();
        ErrorDialog
            .create(parent.liveCreate.context, parent.liveCreate.session, errorCode)
            .show();
    }
}
