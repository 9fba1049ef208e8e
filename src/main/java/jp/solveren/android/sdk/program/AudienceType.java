/*
 * Maps the audience strings in program JSON to constants; toString returns the same string, so
 * fromValue(type.toString()) gives back type.
 */
package jp.solveren.android.sdk.program;

import jp.solveren.android.sdk.internal.core.util.StringFormatter;

public enum AudienceType {
    COMMUNITY_USER("community_member"),
    NICONICO_USER("niconico_user"),
    ALL("all");

    private final String value;

    private AudienceType(String value) {
        this.value = value;
    }

    /**
     * Exact, case-sensitive match; an unknown string throws IllegalArgumentException, which
     * ProgramParser reports as InvalidResponseException.
     */
    public static AudienceType fromValue(String value) {
        for (AudienceType type : AudienceType.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        throw new IllegalArgumentException(StringFormatter.format("Invalid audience type: %s", value));
    }

    @Override
    public final String toString() {
        return this.value;
    }
}
