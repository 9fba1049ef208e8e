package jp.solveren.android.sdk.program;

/**
 * Holds the error codes specific to the statistics endpoint.
 */
public final class StatisticsErrorHolder {

    /**
     * Package-private, like the entrypoint streams error types.
     */
    enum StatisticsErrorType {
        INVALID_PROGRAM_ID
    }
}
