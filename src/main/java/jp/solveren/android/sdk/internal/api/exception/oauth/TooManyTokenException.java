/*
 * AuthException subtype carrying the given message, distinguished from the others by its class.
 */
package jp.solveren.android.sdk.internal.api.exception.oauth;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;

public class TooManyTokenException extends AuthException {

    public TooManyTokenException(String message) {
        super(message);
    }
}
