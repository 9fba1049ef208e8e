/*
 * Single-method contract for creating a live program from a filled-in LiveCreateRequest.
 */
package jp.solveren.android.sdk.core.api.live.create;

import jp.solveren.android.sdk.core.common.ApiException;

/**
 * Creates a live program.
 */
public interface LiveCreateApi {

    LiveCreateResult create(LiveCreateRequest request) throws ApiException;
}
