/*
 * ApiException built through the message-only constructor, with no ApiErrorCode passed explicitly.
 */
package jp.solveren.android.sdk.internal.api.exception.general;

import jp.solveren.android.sdk.core.common.ApiException;

public class InternalErrorException extends ApiException {

    public InternalErrorException(String message) {
        super(message);
    }
}
