/*
 * ApiException subtype carrying the given message through the message-only constructor.
 */
package jp.solveren.android.sdk.internal.api.program.exception;

import jp.solveren.android.sdk.core.common.ApiException;

public class ProgramEndedException extends ApiException {

    public ProgramEndedException(String message) {
        super(message);
    }
}
