/*
 * AuthException subtype that only forwards its message to the AuthException constructor.
 */
package jp.solveren.android.sdk.internal.api.exception.oauth;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;

public class TokenRequiredException extends AuthException {

    public TokenRequiredException(String message) {
        super(message);
    }
}
