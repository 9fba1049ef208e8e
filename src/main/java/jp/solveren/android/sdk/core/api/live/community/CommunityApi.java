package jp.solveren.android.sdk.core.api.live.community;

import java.util.List;

import jp.solveren.android.sdk.core.common.ApiException;

/**
 * The communities the signed-in user may broadcast in.
 */
public interface CommunityApi {

    /** A list the caller may add to. */
    List<Community> getCommunities() throws ApiException;
}
