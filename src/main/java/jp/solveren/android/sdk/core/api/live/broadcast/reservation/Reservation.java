package jp.solveren.android.sdk.core.api.live.broadcast.reservation;

/**
 * A program of the signed-in user that is on air or yet to begin.
 */
public final class Reservation {

    private final String programId;

    /**
     * Holds only the id; other program details must be looked up by it.
     */
    public Reservation(String programId) {
        this.programId = programId;
    }

    public final String getProgramId() {
        return this.programId;
    }
}
