package jp.solveren.android.sdk.program;

import java.util.Calendar;

/**
 * A program's counts at the time the server answered.
 */
public interface ProgramStatistics {
    int getWatchCount();

    int getCommentCount();

    int getTimeshiftReservationCount();

    /**
     * This timestamp is the only thing that sets it apart from StatisticsCounts.
     */
    Calendar getDate();
}
