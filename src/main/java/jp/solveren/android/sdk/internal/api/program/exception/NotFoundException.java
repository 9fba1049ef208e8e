/*
 * ApiException subtype that adds no fields and passes its message straight up.
 */
package jp.solveren.android.sdk.internal.api.program.exception;

import jp.solveren.android.sdk.core.common.ApiException;

public class NotFoundException extends ApiException {

    public NotFoundException(String message) {
        super(message);
    }
}
