/*
 * Error code names getProgram maps before the general handler.
 */
package jp.solveren.android.sdk.program;

public final class ProgramErrorHolder {

    enum ProgramErrorType {
        INVALID_PROGRAM_ID
    }
}
