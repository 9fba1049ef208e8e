/*
 * AuthException subtype with a caller-supplied message; it has no fields of its own.
 */
package jp.solveren.android.sdk.internal.api.exception.oauth;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;

public class InvalidTokenException extends AuthException {

    public InvalidTokenException(String message) {
        super(message);
    }
}
