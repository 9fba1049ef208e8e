/*
 * ApiException subtype with a caller-supplied message and no ApiErrorCode argument.
 */
package jp.solveren.android.sdk.internal.api.program.exception;

import jp.solveren.android.sdk.core.common.ApiException;

public class MethodNotAllowedException extends ApiException {

    public MethodNotAllowedException(String message) {
        super(message);
    }
}
