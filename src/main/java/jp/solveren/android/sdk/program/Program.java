/*
 * Read-only view of a program returned by ProgramApiClient.getProgram and filled by ProgramParser;
 * it exposes fewer fields than the parser reads, for example no open or begin time.
 */
package jp.solveren.android.sdk.program;

import java.util.Calendar;
import java.util.List;

import jp.solveren.android.sdk.core.api.live.community.Community;

public interface Program {
    String getId();

    String getTitle();

    String getDescription();

    Calendar getCreatedTime();

    Calendar getUpdatedTime();

    Calendar getEndTime();

    List<AudienceType> getPermittedAudiences();

    boolean isTimeshiftEnabled();

    boolean isTagEditAllowed();

    StatisticsCounts getStatistics();

    Community getCommunity();

    List<ProgramTagItem> getTags();

    String getCategory();

    String getClientId();
}
