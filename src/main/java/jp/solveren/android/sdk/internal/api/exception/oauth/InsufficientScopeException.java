/*
 * AuthException subtype carrying the given message; callers tell it apart from the others by its
 * type.
 */
package jp.solveren.android.sdk.internal.api.exception.oauth;

import jp.solveren.android.sdk.core.api.error.auth.AuthException;

public class InsufficientScopeException extends AuthException {

    public InsufficientScopeException(String message) {
        super(message);
    }
}
