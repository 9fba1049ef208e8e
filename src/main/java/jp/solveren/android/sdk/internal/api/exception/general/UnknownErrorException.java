/*
 * ApiException with the fixed message "unknown error code" and no caller-supplied text.
 */
package jp.solveren.android.sdk.internal.api.exception.general;

import jp.solveren.android.sdk.core.common.ApiException;

public class UnknownErrorException extends ApiException {

    public UnknownErrorException() {
        super("unknown error code");
    }
}
