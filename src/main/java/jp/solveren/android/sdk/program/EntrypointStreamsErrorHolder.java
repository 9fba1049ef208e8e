package jp.solveren.android.sdk.program;

/**
 * Holds the error codes specific to the entrypoint streams endpoint.
 */
public final class EntrypointStreamsErrorHolder {

    /**
     * Package-private, so only code in this package can name these types.
     */
    enum EntrypointErrorType {
        INVALID_PROGRAM_ID,
        PROGRAM_ENDED
    }
}
