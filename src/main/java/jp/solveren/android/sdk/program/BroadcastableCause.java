/*
 * Maps the cause strings of the broadcastable check to constants; toString is not overridden, so
 * it returns the constant name, not the wire string.
 */
package jp.solveren.android.sdk.program;

public enum BroadcastableCause {
    CREATE_ENABLE("PROGRAM_CREATE_ENABLE"),
    CREATE_DISABLE_STANDARD_USER_LIMITATION("STANDARD_USER_LIMITATION"),
    CREATE_DISABLE_OVERLAP_ANOTHER_PROGRAM("OVERLAP_ANOTHER_PROGRAM"),
    CREATE_DISABLE_PENALIZED_USER("PENALIZED_USER"),
    CREATE_DISABLE_UNKNOWN("UNKNOWN");

    private String value;

    private BroadcastableCause(String value) {
        this.value = value;
    }

    /**
     * Never throws: an unmatched value, null included, yields CREATE_DISABLE_UNKNOWN.
     */
    public static BroadcastableCause fromValue(String value) {
        for (BroadcastableCause cause : BroadcastableCause.values()) {
            if (cause.value.equals(value)) {
                return cause;
            }
        }
        return CREATE_DISABLE_UNKNOWN;
    }
}
