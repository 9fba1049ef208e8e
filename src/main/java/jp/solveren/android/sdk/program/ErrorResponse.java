/*
 * Immutable code and message pair from a non-200 reply; ErrorResponseHandler matches the code
 * against its ErrorCode names.
 */
package jp.solveren.android.sdk.program;

public final class ErrorResponse {

    private final String code;

    private final String message;

    public ErrorResponse(String code, String message) {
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
