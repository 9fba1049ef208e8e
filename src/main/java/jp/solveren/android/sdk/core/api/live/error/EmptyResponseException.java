package jp.solveren.android.sdk.core.api.live.error;

import jp.solveren.android.sdk.core.common.ApiException;

/**
 * A program came back with no comment thread or no stream.
 */
public class EmptyResponseException extends ApiException {

    /**
     * No code is given, so the code is UNKNOWN.
     */
    public EmptyResponseException() {
        super("empty thread or stream list");
    }
}
