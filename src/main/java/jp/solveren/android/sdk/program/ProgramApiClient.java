/*
 * Calls the program endpoints and turns each JSON reply into SDK objects or a typed exception.
 * Each method builds its URL from the session endpoint, sends an ApiRequest carrying the current
 * access token through the RequestContext, and treats any status other than 200 as an error body.
 * Error bodies go through ErrorResponseParser; methods with endpoint-specific codes check those
 * first and hand any unmatched code to ErrorResponseHandler.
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
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.internal.core.HttpResponse;
import jp.solveren.android.sdk.internal.core.NetworkException;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.core.util.StringFormatter;

public final class ProgramApiClient implements ProgramApi {

    /**
     * Sends every ApiRequest; it is assigned only in the constructor and shared by all methods.
     */
    private RequestContext httpClient;

    /**
     * Supplies the endpoint for URLs and, through its authenticator, the access token; both are
     * read on every call, so a token changed in the session between calls is used by the next
     * request.
     */
    private SessionContext session;

    public ProgramApiClient(RequestContext httpClient, SessionContext session) {
        this.httpClient = httpClient;
        this.session = session;
    }

    /**
     * A non-200 reply has its code matched against EntrypointErrorType names first, giving
     * InvalidProgramIdException or ProgramEndedException; a code outside that enum makes valueOf
     * throw IllegalArgumentException, and the catch hands the same ErrorResponse to
     * ErrorResponseHandler.
     */
    @Override
    public final List<EntrypointStream> getEntrypointStreams(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, InvalidProgramIdException, ProgramEndedException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException {
        // programId is inserted as given, for example "abc" gives the path
        // "/v1/programs/abc/entrypoint_streams" before buildUrl resolves it against the session
        // endpoint.
        String url = this.session.getEndpoint().buildUrl(StringFormatter.format("/v1/programs/%s/entrypoint_streams", programId));
        ApiRequest request = new ApiRequest(this.session, url, this.session.getAuthenticator().getSession().getAccessToken());
        HttpResponse response = this.httpClient.execute(request);
        String json = response.getBody();
        // Only exactly 200 counts as success; any other status, other 2xx codes included, is read
        // as an error body.
        if (response.getStatusCode() != 200) {
            ErrorResponse errorResponse = ErrorResponseParser.parseErrorResponse(json);
            try {
                EntrypointStreamsErrorHolder.EntrypointErrorType errorType = EntrypointStreamsErrorHolder.EntrypointErrorType.valueOf(errorResponse.getCode());
                String message = errorResponse.getMessage();
                switch (errorType) {
                    case INVALID_PROGRAM_ID:
                        throw new InvalidProgramIdException(message);
                    case PROGRAM_ENDED:
                        throw new ProgramEndedException(message);
                    default:
                        break;
                }
            } catch (IllegalArgumentException exception) {
                // not an endpoint-specific code: map it to a general API error
                ErrorResponseHandler.throwIfError(errorResponse);
            }
        }
        return EntrypointStreamParser.parseEntrypointStreams(json);
    }

    /**
     * This endpoint has no codes of its own, so every non-200 reply goes straight to
     * ErrorResponseHandler, and a 200 body becomes a BroadcastableCause.
     */
    @Override
    public final BroadcastableCause getBroadcastableStatus() throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException {
        String url = this.session.getEndpoint().buildUrl("/v1/user/broadcastable");
        ApiRequest request = new ApiRequest(this.session, url, this.session.getAuthenticator().getSession().getAccessToken());
        HttpResponse response = this.httpClient.execute(request);
        String json = response.getBody();
        if (response.getStatusCode() != 200) {
            ErrorResponseHandler.throwIfError(ErrorResponseParser.parseErrorResponse(json));
        }
        return BroadcastableParser.parseBroadcastable(json);
    }

    /**
     * Only INVALID_PROGRAM_ID is handled here before the general mapping; getThreads and
     * getBroadcastableStatus skip this step.
     */
    @Override
    public final ProgramStatistics getStatistics(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, InvalidProgramIdException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException {
        String url = this.session.getEndpoint().buildUrl(StringFormatter.format("/v1/programs/%s/statistics", programId));
        ApiRequest request = new ApiRequest(this.session, url, this.session.getAuthenticator().getSession().getAccessToken());
        HttpResponse response = this.httpClient.execute(request);
        String json = response.getBody();
        if (response.getStatusCode() != 200) {
            ErrorResponse errorResponse = ErrorResponseParser.parseErrorResponse(json);
            try {
                StatisticsErrorHolder.StatisticsErrorType errorType = StatisticsErrorHolder.StatisticsErrorType.valueOf(errorResponse.getCode());
                String message = errorResponse.getMessage();
                switch (errorType) {
                    case INVALID_PROGRAM_ID:
                        throw new InvalidProgramIdException(message);
                    default:
                        break;
                }
            } catch (IllegalArgumentException exception) {
                // not an endpoint-specific code: map it to a general API error
                ErrorResponseHandler.throwIfError(errorResponse);
            }
        }
        // The timestamp comes from the HTTP response, not the JSON body, so the parsed counts and
        // that date travel together in one ProgramStatisticsImpl.
        return new ProgramStatisticsImpl(StatisticsJsonParser.parseStatistics(json), response.getDate());
    }

    /**
     * Every non-200 code goes to ErrorResponseHandler, so an unknown program id shows up only as
     * whatever general code the server sends.
     */
    @Override
    public final List<ProgramThread> getThreads(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException {

        String url = this.session.getEndpoint().buildUrl(StringFormatter.format("/v1/programs/%s/threads", programId));
        ApiRequest request = new ApiRequest(this.session, url, this.session.getAuthenticator().getSession().getAccessToken());
        HttpResponse response = this.httpClient.execute(request);
        String json = response.getBody();
        if (response.getStatusCode() != 200) {
            ErrorResponseHandler.throwIfError(ErrorResponseParser.parseErrorResponse(json));
        }
        return ThreadParser.parseThreads(json);
    }

    /**
     * INVALID_PROGRAM_ID from ProgramErrorHolder is mapped here, other codes go to
     * ErrorResponseHandler, and a 200 body is parsed by ProgramParser, which rejects unknown
     * audience values and missing required keys.
     */
    @Override
    public final Program getProgram(String programId) throws InternalErrorException, MaintenanceException, InvalidResponseException, UnknownErrorException, InsufficientScopeException, InvalidGrantException, InvalidTokenException, TokenRequiredException, TooManyTokenException, InvalidProgramIdException, MethodNotAllowedException, NotFoundException, TooManyRequestsException, NetworkException {
        String url = this.session.getEndpoint().buildUrl(StringFormatter.format("/v1/programs/%s", programId));
        ApiRequest request = new ApiRequest(this.session, url, this.session.getAuthenticator().getSession().getAccessToken());
        HttpResponse response = this.httpClient.execute(request);
        String json = response.getBody();
        if (response.getStatusCode() != 200) {
            ErrorResponse errorResponse = ErrorResponseParser.parseErrorResponse(json);
            try {
                ProgramErrorHolder.ProgramErrorType errorType = ProgramErrorHolder.ProgramErrorType.valueOf(errorResponse.getCode());
                String message = errorResponse.getMessage();
                switch (errorType) {
                    case INVALID_PROGRAM_ID:
                        throw new InvalidProgramIdException(message);
                    default:
                        break;
                }
            } catch (IllegalArgumentException exception) {
                // not an endpoint-specific code: map it to a general API error
                ErrorResponseHandler.throwIfError(errorResponse);
            }
        }
        return ProgramParser.parseProgram(json);
    }
}
