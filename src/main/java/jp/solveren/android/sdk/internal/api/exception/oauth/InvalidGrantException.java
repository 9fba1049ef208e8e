/*
 * AuthException subtype that adds nothing beyond its type and the message passed in.
 */
package jp.solveren.android.sdk.internal.api.exception.oauth;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;

public class InvalidGrantException extends AuthException {

    public InvalidGrantException(String message) {
        super(message);
    }
}
