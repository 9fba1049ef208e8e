package jp.solveren.android.sdk.program;

/**
 * A program's comment thread: its id and the message server that carries it.
 */
public final class ProgramThread {

    private final String id;

    private final String messageServerUrl;

    /**
     * ThreadParser fills both values from fields it requires.
     */
    public ProgramThread(String id, String messageServerUrl) {
        this.id = id;
        this.messageServerUrl = messageServerUrl;
    }

    public final String getId() {
        return this.id;
    }

    public final String getMessageServerUrl() {
        return this.messageServerUrl;
    }
}
