package jp.solveren.android.sdk.ui.livecreate;

import java.util.List;

import jp.solveren.android.sdk.backend.api.live.category.LiveCategory;
import jp.solveren.android.sdk.backend.api.live.create.LiveTarget;
import jp.solveren.android.sdk.domain.live.create.LiveCreateInfo;

/**
 * Snapshot of the form values stored in the session's live creation state.
 */
final class LiveCreateParams implements LiveCreateInfo {

    final LiveCreateView parent;

    final String title;

    final String description;

    final boolean isArchived;

    final List<LiveTarget> tags;

    final LiveCategory shareParam;

    LiveCreateParams(LiveCreateView parent, String title, String description, boolean isArchived, List<LiveTarget> tags, LiveCategory shareParam) {
        this.parent = parent;
        this.title = title;
        this.description = description;
        this.isArchived = isArchived;
        this.tags = tags;
        this.shareParam = shareParam;
    }

    @Override
    public final String getTitle() {
        return title;
    }

    @Override
    public final String getDescription() {
        return description;
    }

    @Override
    public final boolean isArchived() {
        return isArchived;
    }

    /**
     * True when the chosen targets do not include NICONICO_USER; an empty list gives true.
     */
    @Override
    public final boolean isNotNicoUser() {
        return !tags.contains(LiveTarget.NICONICO_USER);
    }

    @Override
    public final LiveCategory getShareParam() {
        return shareParam;
    }
}
