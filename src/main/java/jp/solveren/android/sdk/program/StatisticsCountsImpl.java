/*
 * An immutable StatisticsCounts holding three ints fixed at construction; StatisticsJsonParser
 * builds it from a reply body.
 */
package jp.solveren.android.sdk.program;

public final class StatisticsCountsImpl implements StatisticsCounts {

    private final int watchCount;

    private final int commentCount;

    private final int timeshiftReservationCount;

    /**
     * The order is watch, comment, then timeshift reservation. All three are ints, so swapping two
     * still compiles.
     */
    public StatisticsCountsImpl(int watchCount, int commentCount, int timeshiftReservationCount) {
        this.watchCount = watchCount;
        this.commentCount = commentCount;
        this.timeshiftReservationCount = timeshiftReservationCount;
    }

    @Override
    public final int getWatchCount() {
        return this.watchCount;
    }

    @Override
    public final int getCommentCount() {
        return this.commentCount;
    }

    @Override
    public final int getTimeshiftReservationCount() {
        return this.timeshiftReservationCount;
    }
}
