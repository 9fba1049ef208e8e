/*
 * A value object for one program. The constructor stores each of its twenty-two arguments as
 * given, and the Program getters hand the same objects back. The fields are final, but nothing is
 * validated, copied or defaulted, so nulls pass straight through and mutable Calendars and Lists
 * stay shared with whoever built the object.
 */
package jp.solveren.android.sdk.program;

import java.util.Calendar;
import java.util.List;

import jp.solveren.android.sdk.core.api.live.community.Community;

/**
 * A program as ProgramParser read it.
 */
public final class ProgramImpl implements Program {

    private final String id;
    private final String title;
    private final String description;
    /**
     * The five Calendar fields are the caller's own instances. Calendar is mutable, so changing
     * one elsewhere also changes this program's times.
     */
    private final Calendar createdTime;
    private final Calendar updatedTime;
    private final Calendar openTime;
    private final Calendar beginTime;
    private final Calendar endTime;
    private final String largeThumbnailUrl;
    private final String smallThumbnailUrl;
    /**
     * This keeps the caller's list object, so a later add or remove on that list shows up through
     * getPermittedAudiences.
     */
    private final List<AudienceType> permittedAudiences;
    private final boolean timeshiftEnabled;
    private final String category;
    private final boolean totsumachi;
    private final boolean kaodashi;
    private final boolean cruisemachi;
    /**
     * These counts are fixed when the program is built; this object never refreshes them.
     */
    private final StatisticsCounts statistics;
    private final Broadcaster broadcaster;
    private final Community community;
    private final boolean tagEditAllowed;
    /**
     * This holds the caller's list reference, which may be null or empty exactly as the
     * constructor received it.
     */
    private final List<ProgramTagItem> tags;
    private final String clientId;

    /**
     * Parameters are positional and many share a type: seven Strings, five Calendars and five
     * booleans. Swapping two of them still compiles, so call sites must keep exactly this order.
     */
    public ProgramImpl(String id, String title, String description, Calendar createdTime, Calendar updatedTime, Calendar openTime, Calendar beginTime, Calendar endTime, String largeThumbnailUrl, String smallThumbnailUrl, List<AudienceType> permittedAudiences, boolean timeshiftEnabled, String category, boolean totsumachi, boolean kaodashi, boolean cruisemachi, StatisticsCounts statistics, Broadcaster broadcaster, Community community, boolean tagEditAllowed, List<ProgramTagItem> tags, String clientId) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.createdTime = createdTime;
        this.updatedTime = updatedTime;
        this.openTime = openTime;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.largeThumbnailUrl = largeThumbnailUrl;
        this.smallThumbnailUrl = smallThumbnailUrl;
        this.permittedAudiences = permittedAudiences;
        this.timeshiftEnabled = timeshiftEnabled;
        this.category = category;
        this.totsumachi = totsumachi;
        this.kaodashi = kaodashi;
        this.cruisemachi = cruisemachi;
        this.statistics = statistics;
        this.broadcaster = broadcaster;
        this.community = community;
        this.tagEditAllowed = tagEditAllowed;
        this.tags = tags;
        this.clientId = clientId;
    }

    @Override
    public final String getId() {
        return this.id;
    }

    @Override
    public final String getTitle() {
        return this.title;
    }

    @Override
    public final String getDescription() {
        return this.description;
    }

    @Override
    public final Calendar getCreatedTime() {
        // The stored Calendar itself is returned, not a copy, so a caller that needs to adjust it
        // should clone it first.
        return this.createdTime;
    }

    @Override
    public final Calendar getEndTime() {
        return this.endTime;
    }

    @Override
    public final Calendar getUpdatedTime() {
        return this.updatedTime;
    }

    @Override
    public final List<AudienceType> getPermittedAudiences() {
        // The list is returned as stored; modifying it changes what every holder of this program
        // sees.
        return this.permittedAudiences;
    }

    @Override
    public final boolean isTimeshiftEnabled() {
        return this.timeshiftEnabled;
    }

    @Override
    public final boolean isTagEditAllowed() {
        return this.tagEditAllowed;
    }

    @Override
    public final StatisticsCounts getStatistics() {
        return this.statistics;
    }

    @Override
    public final Community getCommunity() {
        return this.community;
    }

    @Override
    public final List<ProgramTagItem> getTags() {
        // The same list reference that was passed to the constructor is returned here.
        return this.tags;
    }

    @Override
    public final String getCategory() {
        return this.category;
    }

    @Override
    public final String getClientId() {
        return this.clientId;
    }
}
