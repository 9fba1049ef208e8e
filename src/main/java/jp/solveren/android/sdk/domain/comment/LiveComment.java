package jp.solveren.android.sdk.domain.comment;

/**
 * One viewer's comment as the live menu lists it.
 */
public final class LiveComment {
    private final int number;
    private final String text;
    /**
     * In hundredths of a second: 6000 is one minute into the program.
     */
    private final long vpos;

    public LiveComment(int number, String text, long vpos) {
        this.number = number;
        this.text = text;
        this.vpos = vpos;
    }

    public int getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    /** When in the program the comment was posted, in hundredths of a second. */
    public long getVpos() {
        return vpos;
    }
}
