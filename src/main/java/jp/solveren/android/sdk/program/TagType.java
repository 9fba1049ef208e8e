package jp.solveren.android.sdk.program;

import jp.solveren.android.sdk.internal.core.util.StringFormatter;

/**
 * Whether a tag is locked (only the broadcaster's app may change it) or a normal one.
 */
public enum TagType {
    LOCKED("locked"),
    NORMAL("normal");

    private final String value;

    private TagType(String value) {
        this.value = value;
    }

    /**
     * Like AudienceType, an unknown or null value throws IllegalArgumentException.
     */
    public static TagType fromValue(String value) {
        for (TagType type : TagType.values()) {
            // Matching is case-sensitive, so "Locked" fails. A null value never matches, so it
            // ends in the exception.
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException(StringFormatter.format("Invalid tag type: %s", value));
    }

    @Override
    public final String toString() {
        // Gives the value fromValue accepts, so the two round-trip.
        return this.value;
    }
}
