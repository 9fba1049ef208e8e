/*
 * ApiException subtype that forwards its message through the message-only constructor.
 */
package jp.solveren.android.sdk.internal.api.program.exception;

import jp.solveren.android.sdk.core.common.ApiException;

public class InvalidProgramIdException extends ApiException {

    public InvalidProgramIdException(String message) {
        super(message);
    }
}
