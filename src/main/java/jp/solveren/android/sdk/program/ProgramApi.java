/*
 * Declares the program API calls; ProgramApiClient is the HTTP implementation in this package.
 * Every call declares the general and OAuth exceptions that ErrorResponseHandler throws, plus
 * InvalidResponseException for bodies that do not parse and NetworkException. getProgram,
 * getEntrypointStreams and getStatistics add InvalidProgramIdException, and getEntrypointStreams
 * also ProgramEndedException.
 */
package jp.solveren.android.sdk.program;

import java.util.List;

import jp.solveren.android.sdk.internal.api.exception.general.InternalErrorException;
import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;
import jp.solveren.android.sdk.internal.api.exception.general.MaintenanceException;
import jp.solveren.android.sdk.internal.api.exception.general.UnknownErrorException;
import jp.solveren.android.sdk.internal.api.exception.oauth.InsufficientScopeException;
import jp.solveren.android.sdk.internal.api.exception.oauth.InvalidGrantException;
import jp.solveren.android.sdk.internal.api.exception.oauth.InvalidTokenException;
import jp.solveren.android.sdk.internal.api.exception.oauth.TokenRequiredException;
import jp.solveren.android.sdk.internal.api.exception.oauth.TooManyTokenException;
import jp.solveren.android.sdk.internal.api.program.exception.InvalidProgramIdException;
import jp.solveren.android.sdk.internal.api.program.exception.MethodNotAllowedException;
import jp.solveren.android.sdk.internal.api.program.exception.NotFoundException;
import jp.solveren.android.sdk.internal.api.program.exception.ProgramEndedException;
import jp.solveren.android.sdk.internal.api.program.exception.TooManyRequestsException;
import jp.solveren.android.sdk.internal.core.NetworkException;

public interface ProgramApi {
    /**
     * Returns CREATE_ENABLE when the user may create a program, otherwise one of the
     * CREATE_DISABLE causes; a cause string that is not recognized becomes CREATE_DISABLE_UNKNOWN
     * instead of an error.
     */
    BroadcastableCause getBroadcastableStatus() throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException;

    /**
     * Returns the program with the given id; the server code INVALID_PROGRAM_ID surfaces as
     * InvalidProgramIdException.
     */
    Program getProgram(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, InvalidProgramIdException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException;

    /**
     * Returns the program's entrypoint streams; besides INVALID_PROGRAM_ID, the server code
     * PROGRAM_ENDED surfaces as ProgramEndedException.
     */
    List<EntrypointStream> getEntrypointStreams(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, InvalidProgramIdException, ProgramEndedException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException;

    /**
     * Returns the three counts together with the date taken from the HTTP response.
     */
    ProgramStatistics getStatistics(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, InvalidProgramIdException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException;

    /**
     * Returns the program's threads; unlike the other calls that take an id, it declares no
     * InvalidProgramIdException.
     */
    List<ProgramThread> getThreads(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException;
}
