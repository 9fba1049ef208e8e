package jp.solveren.android.sdk.program;

/**
 * Where the publisher uploads the program's video: the server URL and the stream key.
 */
public final class EntrypointStream {

    private final String url;

    private final String streamKey;

    /**
     * EntrypointStreamParser fills both values from fields it requires.
     */
    public EntrypointStream(String url, String streamKey) {
        this.url = url;
        this.streamKey = streamKey;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getStreamKey() {
        return this.streamKey;
    }
}
