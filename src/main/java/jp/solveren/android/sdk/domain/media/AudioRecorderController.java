/*
 * Controls a single audio recorder whose gain persists across restarts. start replaces any
 * existing recorder with a fresh one from AudioSystem, applies the stored gain and starts it, and
 * stop stops and releases it. setGain updates both the stored value and a running recorder, so a
 * gain set before start is applied when start runs.
 */
package jp.solveren.android.sdk.domain.media;

import jp.solveren.android.sdk.bindings.android.NicoAudioRecorder;
import jp.solveren.android.sdk.domain.media.exception.AudioException;
import jp.solveren.android.sdk.infrastructure.audio.AudioSystem;

public final class AudioRecorderController implements AudioController {

    private NicoAudioRecorder recorder;

    private float gain;

    /**
     * @param gain 録音時に設定するゲイン。
     */
    public AudioRecorderController(float gain) {
        this.gain = gain;
    }

    /* (非 Javadoc)
     * @see jp.solveren.android.sdk.domain.media.AudioController#start()
     */
    @Override
    public final void start() throws AudioException {
        if (recorder != null) {
            recorder.release();
        }
        recorder = AudioSystem.createNicoAudioRecorder();
        recorder.setGain(gain);
        recorder.start();
    }

    /* (非 Javadoc)
     * @see jp.solveren.android.sdk.domain.media.AudioController#setGain(float)
     */
    @Override
    public final void setGain(float gain) {
        this.gain = gain;
        if (recorder != null)
            recorder.setGain(gain);
    }

    /* (非 Javadoc)
     * @see jp.solveren.android.sdk.domain.media.AudioController#stop()
     */
    @Override
    public final void stop() {
        // Calling stop when no recorder exists, or twice in a row, does nothing.
        if (recorder != null) {
            recorder.stop();
            recorder.release();
            recorder = null;
        }
    }
}
