/*
 * ApiException with the fixed message "invalid response", which the JSON parsers here throw for
 * unreadable bodies.
 */
package jp.solveren.android.sdk.internal.api.exception.general;

import jp.solveren.android.sdk.core.common.ApiException;

public class InvalidResponseException extends ApiException {

    public InvalidResponseException() {
        super("invalid response");
    }
}
