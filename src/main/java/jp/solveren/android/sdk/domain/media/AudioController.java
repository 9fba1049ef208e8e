package jp.solveren.android.sdk.domain.media;

import jp.solveren.android.sdk.domain.media.exception.AudioException;

/**
 * The microphone recording of a broadcast.
 */
public interface AudioController {
    /**
     * Throws AudioException when the microphone cannot be recorded.
     */
    void start() throws AudioException;

    void setGain(float gain);

    void stop();
}
