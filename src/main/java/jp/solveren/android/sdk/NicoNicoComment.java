package jp.solveren.android.sdk;

/**
 * One comment of a program's comment thread.
 */
public final class NicoNicoComment {
    /**
     * The number orders comments in the thread: the publisher polls from the highest number seen,
     * and PublishMenu adds only numbers above its last one.
     */
    private final int number;
    private final String text;
    private final String userId;
    private final long vpos;
    /**
     * True for a comment the broadcaster posted, including those sent through
     * postBroadcasterCommentText.
     */
    private final boolean broadcaster;

    public NicoNicoComment(int number, String text, String userId, long vpos, boolean broadcaster) {
        this.number = number;
        this.text = text;
        this.userId = userId;
        this.vpos = vpos;
        this.broadcaster = broadcaster;
    }

    public final int getNumber() {
        return this.number;
    }

    public final String getText() {
        return this.text;
    }

    public final String getUserId() {
        return this.userId;
    }

    /** When in the program the comment was posted, in hundredths of a second. */
    public final long getVpos() {
        return this.vpos;
    }

    public final boolean isBroadcaster() {
        return this.broadcaster;
    }
}
