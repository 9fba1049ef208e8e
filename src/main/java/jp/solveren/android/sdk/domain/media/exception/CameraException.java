package jp.solveren.android.sdk.domain.media.exception;

/**
 * The camera could not be opened.
 */
public class CameraException extends Exception {
    public CameraException(String message) {
        super(message);
    }
}
