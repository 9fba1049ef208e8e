package jp.solveren.android.sdk.domain.live.create;

import jp.solveren.android.sdk.core.api.live.community.Community;

/**
 * The values of the live-create form.
 */
public interface LiveCreateForm {

    /**
     * LiveSettingStore.save copies all five values into its saved snapshot.
     */
    String getTitle();

    String getDescription();

    boolean isTimeshiftEnabled();

    /** True when only community members may watch. */
    boolean isPermittedAudience();

    Community getCommunity();
}
