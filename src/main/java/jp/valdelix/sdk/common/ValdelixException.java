package jp.valdelix.sdk.common;

/**
 * An SDK failure with its error code. A message-only exception carries the unexpected-error code.
 */
public class ValdelixException extends Exception {

    private static final long serialVersionUID = 1L;

    private ValdelixErrors.ErrorCode errorCode;

    public ValdelixException(ValdelixErrors.ErrorCode errorCode) {
        // The message is the constant's name, for example "VALDELIX_NETWORK_ERROR".
        super(errorCode.name());
        this.errorCode = errorCode;
    }

    public ValdelixException(String message) {
        super(message);
        // A message-only failure always reports value 1 to listeners.
        this.errorCode = ValdelixErrors.ErrorCode.VALDELIX_UNEXPECTED_ERROR;
    }

    public int getErrorCodeValue() {
        return errorCode.getValue();
    }
}
