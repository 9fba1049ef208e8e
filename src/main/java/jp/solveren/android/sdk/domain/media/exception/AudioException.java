package jp.solveren.android.sdk.domain.media.exception;

/**
 * The microphone could not be recorded.
 */
public class AudioException extends Exception {
    public AudioException(String message) {
        super(message);
    }
}
