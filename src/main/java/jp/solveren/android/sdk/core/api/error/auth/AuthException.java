package jp.solveren.android.sdk.core.api.error.auth;

import jp.solveren.android.sdk.core.common.ApiException;

/**
 * The access token was missing, expired or refused. Callers hand the task to their TaskWorker,
 * which refreshes the token and runs the task once more.
 */
public class AuthException extends ApiException {

    /**
     * The code is always INVALID_TOKEN, whatever the message, so callers can tell this refusal
     * from other API errors by the code alone.
     */
    public AuthException(String message) {
        super(message, ApiErrorCode.INVALID_TOKEN);
    }
}
