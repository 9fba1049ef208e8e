package jp.solveren.android.sdk.bindings.unity;

/**
 * A resource id could not be re-read from the app package.
 */
public class ResourceFixerException extends Exception {
    public ResourceFixerException(String message) {
        super(message);
    }

    /**
     * Keeps the cause so the underlying failure shows in the stack trace.
     */
    public ResourceFixerException(String message, Throwable cause) {
        super(message, cause);
    }
}
