/*
 * An interface for a program's watch, comment and timeshift-reservation counts, without
 * ProgramStatistics' date.
 */
package jp.solveren.android.sdk.program;

public interface StatisticsCounts {
    int getWatchCount();

    int getCommentCount();

    int getTimeshiftReservationCount();
}
