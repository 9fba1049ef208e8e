/*
 * Captures microphone audio from an AudioRecord and runs a reader thread that scales each block by
 * the current gain before writing it to AudioSystem. The calls go in the order start, stop,
 * release. The running flag and the gain are volatile because the caller's thread writes them
 * while the reader thread reads them.
 */
package jp.solveren.android.sdk.bindings.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import jp.solveren.android.sdk.domain.media.exception.AudioException;
import jp.solveren.android.sdk.infrastructure.audio.AudioSystem;

/**
 * Records the microphone (44.1 kHz mono, 16 bit) on its own thread and hands each block, with the
 * gain applied, to the broadcast.
 */
public final class NicoAudioRecorder {
    private static final int SAMPLE_RATE = 44100;
    private AudioRecord record;
    private Thread thread;
    private volatile boolean running;
    private volatile float gain = 1f;

    public final void start() throws AudioException {
        // getMinBufferSize returns a negative error code for unsupported settings, so the
        // 4096-byte floor also applies in that case.
        final int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), 4096);
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            // A constructor that fails may return an object in an uninitialised state instead of
            // throwing, so the state is checked here.
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new AudioException("failed to initialize AudioRecord");
            }
            record.startRecording();
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw new AudioException("failed to start recording: " + e.getMessage());
        }
        running = true;
        final AudioRecord source = record;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // size is in bytes and each 16-bit sample takes two, so 4096 bytes gives a buffer
                // of 2048 samples.
                short[] buffer = new short[size / 2];
                while (running) {
                    int count = source.read(buffer, 0, buffer.length);
                    // A read that returns zero or a negative error code ends the thread without a
                    // report.
                    if (count <= 0) {
                        break;
                    }
                    for (int i = 0; i < count; i++) {
                        // The scaled value is clamped to the 16-bit range before the cast; for
                        // example, 20000 times a gain of 2 gives 40000, which is stored as 32767
                        // rather than wrapping around.
                        buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] * gain));
                    }
                    AudioSystem.write(buffer, count, true);
                }
            }
        });
        thread.start();
    }

    public final void stop() {
        // Clearing the flag and then joining lets the thread finish the block it is on before the
        // recorder is stopped below.
        running = false;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that join cleared, so the caller can still see it.
                Thread.currentThread().interrupt();
            }
            thread = null;
        }
        if (record != null && record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
            record.stop();
        }
    }

    /**
     * This call should come after stop, because the reader thread uses the recorder until it has
     * been joined.
     */
    public final void release() {
        if (record != null) {
            record.release();
            record = null;
        }
    }

    public final void setGain(float gain) {
        this.gain = gain;
    }
}
