package jp.solveren.android.sdk;

/**
 * An error the SDK reports to the game: a code (an ApiErrorCode name or the SDK's own) and a message.
 */
public final class NicoNicoError {
    /**
     * Either an ApiErrorCode name or one of the SDK's own codes, such as NETWORK_ERROR or
     * CAPTURE_ERROR.
     */
    private final String code;
    private final String message;

    public NicoNicoError(String code, String message) {
        this.code = code;
        this.message = message;
    }

    public final String getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }
}
