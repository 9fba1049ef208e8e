// Stand-in for the broadcast SDK's video and audio encoder and its upload to the program's stream
// (the entrypoint stream's RTMP URL and key): it encodes nothing and sends nothing; it keeps the
// bitrates it is given and counts the frames and samples that would have been sent while open.
package jp.solveren.android.sdk.infrastructure.stream;

public final class LiveStreamUploader {
    /** The uploader opened last, for looking at what reached the stream. */
    public static volatile LiveStreamUploader lastOpened;

    private final String url;
    private final String streamKey;
    private boolean open;
    private int videoBitrate;
    private int audioBitrate;
    private int videoFrames;
    private int frameWidth;
    private int frameHeight;
    private long audioSamples;

    public LiveStreamUploader(String url, String streamKey) {
        this.url = url;
        this.streamKey = streamKey;
    }

    public synchronized void open() {
        this.open = true;
        lastOpened = this;
    }

    public synchronized void close() {
        this.open = false;
    }

    public synchronized boolean isOpen() {
        return this.open;
    }

    public synchronized void setBitrates(int videoKbps, int audioKbps) {
        this.videoBitrate = videoKbps;
        this.audioBitrate = audioKbps;
    }

    public synchronized void writeVideo(int width, int height, byte[] rgba) {
        if (this.open) {
            this.videoFrames++;
            this.frameWidth = width;
            this.frameHeight = height;
        }
    }

    public synchronized void writeAudio(short[] samples, int count) {
        if (this.open) {
            this.audioSamples += count;
        }
    }

    public String getStreamKey() {
        return this.streamKey;
    }

    public synchronized int getVideoBitrate() {
        return this.videoBitrate;
    }

    public synchronized int getVideoFrames() {
        return this.videoFrames;
    }

    public synchronized int getFrameWidth() {
        return this.frameWidth;
    }

    public synchronized int getFrameHeight() {
        return this.frameHeight;
    }

    public synchronized long getAudioSamples() {
        return this.audioSamples;
    }
}
