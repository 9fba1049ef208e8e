package jp.solveren.android.sdk.core.common;

/**
 * Checked error of an SDK API call. The error code tells the screens which message to show.
 */
public class ApiException extends Exception {

    /**
     * What went wrong. The screens map each code to its message; a code without one is shown
     * with its name.
     */
    public enum ApiErrorCode {
        /**
         * LoginApiClientImpl maps a server error code to the constant with the same name, so these
         * names are part of the wire contract.
         */
        UNKNOWN,
        NETWORK_FAILED,
        SERVER_MAINTENANCE,
        TOO_MANY_REQUESTS,
        INVALID_TOKEN,
        GADGET_UPDATE_REQUIRED,
        LOGIN_EMPTY_EMAIL_OR_PASSWORD,
        ACCOUNT_PROFILE_EMPTY_SEX,
        ACCOUNT_PROFILE_EMPTY_BIRTHDAY,
        ACCOUNT_PROFILE_EMPTY_PREFECTURE,
        LOGIN_INVALID_CREDENTIAL,
        ACCOUNT_CREATE_INVALID_MAIL,
        ACCOUNT_CREATE_INVALID_NICKNAME,
        ACCOUNT_CREATE_ALREADY_REGISTERED,
        LIVE_HAS_PENALTY,
        LIVE_USERINFO_NOT_REFLECTED,
        LIVE_STANDARD_USER_LIMIT,
        LIVE_CLIENT_ID_MISMATCH_ERROR,
        UPLOAD_VALIDATION_TITLE_EMPTY,
        UPLOAD_VALIDATION_TITLE_OVER,
        UPLOAD_VALIDATION_TITLE_INVALID_CHARACTERS,
        UPLOAD_VALIDATION_DESCRIPTION_EMPTY,
        UPLOAD_VALIDATION_DESCRIPTION_OVER,
        UPLOAD_VALIDATION_DESCRIPTION_INVALID_CHARACTERS,
        // live create: the program create endpoint's own errors
        LIVE_HAS_ALREADY_ANOTHER_LIVE,
        LIVE_NOT_BROADCASTABLE_COMMUNITY
    }

    private final ApiErrorCode errorCode;

    public ApiException() {
        // No message and code UNKNOWN.
        this(null, ApiErrorCode.UNKNOWN);
    }

    public ApiException(String message) {
        this(message, ApiErrorCode.UNKNOWN);
    }

    public ApiException(String message, ApiErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    /**
     * Subclasses may override this to report a fixed code.
     */
    public ApiErrorCode getErrorCode() {
        return this.errorCode;
    }
}
