/*
 * Pairs the counts parsed from a statistics body with the Calendar that ProgramApiClient takes
 * from the HTTP response; the three count getters delegate to the wrapped StatisticsCounts, and
 * getDate returns the stored Calendar itself.
 */
package jp.solveren.android.sdk.program;

import java.util.Calendar;

public final class ProgramStatisticsImpl implements ProgramStatistics {

    private final StatisticsCounts counts;

    private Calendar date;

    public ProgramStatisticsImpl(StatisticsCounts counts, Calendar date) {
        this.counts = counts;
        this.date = date;
    }

    @Override
    public final int getWatchCount() {
        return this.counts.getWatchCount();
    }

    @Override
    public final int getCommentCount() {
        return this.counts.getCommentCount();
    }

    @Override
    public final int getTimeshiftReservationCount() {
        return this.counts.getTimeshiftReservationCount();
    }

    @Override
    public final Calendar getDate() {
        return this.date;
    }
}
