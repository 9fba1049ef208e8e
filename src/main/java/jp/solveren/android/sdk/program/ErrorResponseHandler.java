/*
 * Converts a parsed API error into the matching checked exception, carrying the server's message.
 * The code is looked up by exact, case-sensitive enum name, so "NOT_FOUND" raises
 * NotFoundException while "not_found" or an unlisted code raises UnknownErrorException.
 * ProgramApiClient calls it for every non-200 reply that its endpoint-specific checks do not
 * claim.
 */
package jp.solveren.android.sdk.program;

import jp.solveren.android.sdk.internal.api.exception.general.InternalErrorException;
import jp.solveren.android.sdk.internal.api.exception.general.MaintenanceException;
import jp.solveren.android.sdk.internal.api.exception.general.UnknownErrorException;
import jp.solveren.android.sdk.internal.api.exception.oauth.InsufficientScopeException;
import jp.solveren.android.sdk.internal.api.exception.oauth.InvalidGrantException;
import jp.solveren.android.sdk.internal.api.exception.oauth.InvalidTokenException;
import jp.solveren.android.sdk.internal.api.exception.oauth.TokenRequiredException;
import jp.solveren.android.sdk.internal.api.exception.oauth.TooManyTokenException;
import jp.solveren.android.sdk.internal.api.program.exception.MethodNotAllowedException;
import jp.solveren.android.sdk.internal.api.program.exception.NotFoundException;
import jp.solveren.android.sdk.internal.api.program.exception.TooManyRequestsException;

public final class ErrorResponseHandler {

    /**
     * Constant names must equal the server's code strings exactly, because valueOf does the
     * lookup; a new constant needs a matching switch case that throws its exception.
     */
    enum ErrorCode {
        MAINTENANCE,
        METHOD_NOT_ALLOWED,
        TOO_MANY_REQUESTS,
        INTERNAL_ERROR,
        NOT_FOUND,
        INVALID_GRANT,
        TOKEN_REQUIRED,
        TOO_MANY_TOKEN,
        INVALID_TOKEN,
        INSUFFICIENT_SCOPE
    }

    /**
     * Each ErrorCode constant has its own case that throws, passing the server message through
     * unchanged.
     */
    public static void throwIfError(ErrorResponse errorResponse) throws InternalErrorException, MaintenanceException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, MethodNotAllowedException, NotFoundException, TooManyRequestsException {
        try {
            ErrorCode errorCode = ErrorCode.valueOf(errorResponse.getCode());
            String message = errorResponse.getMessage();
            switch (errorCode) {
                case MAINTENANCE:
                    throw new MaintenanceException(message);
                case METHOD_NOT_ALLOWED:
                    throw new MethodNotAllowedException(message);
                case TOO_MANY_REQUESTS:
                    throw new TooManyRequestsException(message);
                case INTERNAL_ERROR:
                    throw new InternalErrorException(message);
                case NOT_FOUND:
                    throw new NotFoundException(message);
                case INVALID_GRANT:
                    throw new InvalidGrantException(message);
                case TOKEN_REQUIRED:
                    throw new TokenRequiredException(message);
                case TOO_MANY_TOKEN:
                    throw new TooManyTokenException(message);
                case INVALID_TOKEN:
                    throw new InvalidTokenException(message);
                case INSUFFICIENT_SCOPE:
                    throw new InsufficientScopeException(message);
                default:
                    return;
            }
        } catch (IllegalArgumentException exception) {
            throw new UnknownErrorException();
        }
    }
}
