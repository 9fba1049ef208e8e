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

/**
 * Runs after the create action log is sent and then sends the real creation request.
 */
final class LiveCreateStartCallback implements ActionLogTask.Callback {

    final LiveCreateViewListener parent;

    final Community param;

    final String title;

    final String description;

    final List<AudienceType> tags;

    final boolean isPremium;

    final boolean isArchived;

    final boolean isNg;

    final boolean isAllowAd;

    /**
     * Holds the form values until the action log finishes.
     */
    LiveCreateStartCallback(LiveCreateViewListener parent, Community param, String title, String description, List<AudienceType> tags, boolean isPremium, boolean isArchived, boolean isNg, boolean isAllowAd) {
        this.parent = parent;
        this.param = param;
        this.title = title;
        this.description = description;
        this.tags = tags;
        this.isPremium = isPremium;
        this.isArchived = isArchived;
        this.isNg = isNg;
        this.isAllowAd = isAllowAd;
    }

    @Override
    public final void onSuccess() {
        LiveCreateView liveCreateView = parent.liveCreate;
        // The category id is sent as the first request value.
        String shareParamValue = param.getId();
        // tags must hold at least one element, or get(0) throws before any request is sent.
        Logger.d(
            LiveCreateView.TAG,
            "LiveCreateParam is " + title + "," + description + "," + tags.get(0) + "," + shareParamValue + "," + isPremium + "," + isArchived);
        String communityId = liveCreateView.session.getEnvironment().getLiveConfig().getCategory();
        liveCreateView.session.getEnvironment().getLiveConfig();
        liveCreateView.session.getEnvironment().getLiveConfig();
        liveCreateView.session.getEnvironment().getLiveConfig();
        // The local tags list is built from the stored tag names; this.tags holds the chosen
        // targets.
        List<String> tagStrings = liveCreateView.session.getLiveCreation().getSettings().getTagNames();
        liveCreateView.session.getEnvironment().getLiveConfig();
        List<ProgramTag> tags = LiveInputValidator.toTags(tagStrings);
        liveCreateView.session.getEnvironment().getLiveConfig();
        // The request flag is the inverse of the reporter's ad setting.
        boolean disableAd = !GpuNameReporter.getInstance().isAdEnabled();
        LiveCreateRequest request = new LiveCreateRequest(
            shareParamValue,
            title,
            description,
            this.tags,
            isPremium,
            communityId,
            isArchived,
            tags,
            disableAd);
        // 生放送を作成するタスクを開始する。
        LiveIdFetchTask task = new LiveIdFetchTask(
            liveCreateView.session,
            new Handler(),
            new ApiClient<>(
                liveCreateView.session),
            request);
        task.setListener(new TweetCallback(liveCreateView, isNg, title));
        LiveCreateParams params = new LiveCreateParams(
            liveCreateView,
            title,
            description,
            isPremium,
            this.tags,
            param);
        // The creation info is stored before the task starts, so it is set by the time any result
        // arrives.
        liveCreateView.session.getLiveCreation().setLiveCreateForm(params);
        liveCreateView.session.getLiveCreation().setAllowAd(isAllowAd);
        task.execute();
    }

    @Override
    public final void onError(ApiException.ApiErrorCode errorCode) {
        // The spinner is hidden before the dialog so the form is usable again.
        parent.liveCreate.createForm.hideLoading();
        ErrorDialog
            .create(parent.liveCreate.context, parent.liveCreate.session, errorCode)
            .show();
    }
}
