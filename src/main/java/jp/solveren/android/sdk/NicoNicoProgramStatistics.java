/*
 * Carries an immutable snapshot of a program's watch, comment and timeshift reservation counts;
 * the publisher builds one from each statistics poll, keeps the latest for getProgramStatistics
 * and hands it to the listener, and the menu reads it back each second.
 */
package jp.solveren.android.sdk;

/**
 * A program's counts while on air.
 */
public final class NicoNicoProgramStatistics {
    private final int watchCount;
    private final int commentCount;
    private final int timeshiftReservationCount;

    public NicoNicoProgramStatistics(int watchCount, int commentCount, int timeshiftReservationCount) {
        this.watchCount = watchCount;
        this.commentCount = commentCount;
        this.timeshiftReservationCount = timeshiftReservationCount;
    }

    public final int getWatchCount() {
        return this.watchCount;
    }

    public final int getCommentCount() {
        return this.commentCount;
    }

    public final int getTimeshiftReservationCount() {
        return this.timeshiftReservationCount;
    }
}
