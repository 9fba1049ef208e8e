package jp.solveren.android.sdk.internal.core.util;

import java.time.DateTimeException;
import java.time.OffsetDateTime;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Parses ISO-8601 times with an offset, e.g. "2026-12-12T19:00:00+09:00".
 */
public final class DateParser {

    private DateParser() {
    }

    /**
     * A malformed time throws IllegalArgumentException, which the parsers turn into
     * InvalidResponseException.
     */
    public static Calendar parse(String text) {
        try {
            OffsetDateTime time = OffsetDateTime.parse(text);
            // The Calendar keeps the text's own offset, so the hour reads as written: 19:00+09:00
            // stays 19 rather than shifting to the device zone.
            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(time.getOffset()));
            calendar.setTimeInMillis(time.toInstant().toEpochMilli());
            return calendar;
        } catch (DateTimeException exception) {
            throw new IllegalArgumentException("Invalid date: " + text, exception);
        }
    }
}
