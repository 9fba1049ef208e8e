/*
 * ApiException tagged ApiErrorCode.TOO_MANY_REQUESTS, so handlers can branch on the code as well
 * as the type.
 */
package jp.solveren.android.sdk.internal.api.program.exception;

import jp.solveren.android.sdk.core.common.ApiException;

public class TooManyRequestsException extends ApiException {

    public TooManyRequestsException(String message) {
        super(message, ApiErrorCode.TOO_MANY_REQUESTS);
    }
}
