/*
 * Immutable snapshot of the values submitted for a new live broadcast, exposed through the
 * LiveCreateForm interface. LiveCreateStartCallback builds one and stores it on the session's
 * live-creation state before the create task runs, so the session holds what was requested.
 */
package jp.solveren.android.sdk.ui.livecreate;

import java.util.List;

import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.program.AudienceType;
import jp.solveren.android.sdk.domain.live.create.LiveCreateForm;

final class LiveCreateParams implements LiveCreateForm {

    final LiveCreateView parent;

    final String title;

    final String description;

    final boolean useTimeshift;

    /**
     * The list is kept by reference, not copied, so later changes the caller makes to it show
     * through here.
     */
    final List<AudienceType> permittedAudiences;

    final Community community;

    LiveCreateParams(LiveCreateView parent, String title, String description, boolean useTimeshift, List<AudienceType> permittedAudiences, Community community) {
        this.parent = parent;
        this.title = title;
        this.description = description;
        this.useTimeshift = useTimeshift;
        this.permittedAudiences = permittedAudiences;
        this.community = community;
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
    public final boolean isTimeshiftEnabled() {
        return useTimeshift;
    }

    @Override
    public final boolean isPermittedAudience() {
        return !permittedAudiences.contains(AudienceType.NICONICO_USER);
    }

    @Override
    public final Community getCommunity() {
        return community;
    }
}
