package jp.solveren.android.sdk.bindings.unity;

import jp.solveren.android.sdk.infrastructure.audio.AudioSystem;

/**
 * Takes the game's sound from Unity's audio listener (OnAudioFilterRead) and hands it to the
 * broadcast as 16-bit PCM; Unity still plays what it reads.
 */
public class AudioListenerClient {
    private int sampleRate;
    private int channels;

    /**
     * @param framesPerSecond Unity's output sample rate (audio frames a second).
     * @param channels Unity's output channels.
     */
    public void setup(int framesPerSecond, int channels) {
        this.sampleRate = framesPerSecond;
        this.channels = channels;
    }

    /**
     * The samples (all channels) one game frame at the given frame rate holds.
     */
    public int getNumberOfRequiredAudioSamples(float fps) {
        // Rounds up per channel: 48000 Hz at 60 fps with 2 channels gives 800 × 2 = 1600. fps at
        // or below 0, or no setup, gives 0.
        return fps <= 0 ? 0 : (int) Math.ceil(this.sampleRate / fps) * this.channels;
    }

    public void onUpdateAudioData(float[] data, float[] outs) {
        short[] samples = new short[data.length];
        for (int i = 0; i < data.length; i++) {
            // Clamped to [-1, 1] first, so 1.0 maps to 32767 and louder input cannot wrap.
            samples[i] = (short) (Math.max(-1f, Math.min(1f, data[i])) * Short.MAX_VALUE);
        }
        AudioSystem.write(samples, samples.length, false);
        // Unity gets its own samples back unchanged; if outs is shorter, the excess is dropped.
        System.arraycopy(data, 0, outs, 0, Math.min(data.length, outs.length));
    }
}
