package jp.solveren.android.sdk.infrastructure.audio;

import jp.solveren.android.sdk.bindings.android.NicoAudioRecorder;
import jp.solveren.android.sdk.bindings.unity.AudioListenerClient;
import jp.solveren.android.sdk.bindings.unity.FMODAudioClient;

/**
 * Makes the audio sources (Unity's sound, the microphone) and routes their samples to the
 * broadcast that is on air, if any.
 */
public final class AudioSystem {
    /** Takes 16-bit PCM samples from the game or from the microphone. */
    public interface AudioSink {
        void onAudioData(short[] samples, int count, boolean microphone);
    }

    /**
     * volatile, so the capture threads see a new or cleared sink without locking.
     */
    private static volatile AudioSink sink;

    private AudioSystem() {
    }

    public static void setSink(AudioSink audioSink) {
        sink = audioSink;
    }

    public static void write(short[] samples, int count, boolean microphone) {
        // Read once into a local, so a concurrent setSink(null) cannot clear it between the check
        // and the call. With no sink set, the samples are dropped.
        AudioSink current = sink;
        if (current != null) {
            current.onAudioData(samples, count, microphone);
        }
    }

    public static FMODAudioClient createFMODAudioClient() {
        // Each call makes a new client; nothing here keeps or reuses it.
        return new FMODAudioClient();
    }

    public static AudioListenerClient createAudioListenerClient() {
        return new AudioListenerClient();
    }

    public static NicoAudioRecorder createNicoAudioRecorder() {
        return new NicoAudioRecorder();
    }
}
