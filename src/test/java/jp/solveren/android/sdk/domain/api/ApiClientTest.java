/*
 * Checks that a task which catches an AuthException and hands itself back to the worker gets one
 * rerun after a token refresh, and no more. Each test uses the SDK's ApiClient as the TaskWorker
 * and calls execute directly, so the retry has finished by the time the assertions run. The stub
 * server's token table decides the case: an expired token gives a refresh and a second run, and a
 * token removed from the table makes the refresh fail. Tokens that expire on every run make the
 * rerun fail as well.
 */
package jp.solveren.android.sdk.domain.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.core.api.error.auth.AuthException;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.domain.task.TaskCallback;
import jp.solveren.android.sdk.domain.task.TaskWorker;
import jp.solveren.android.sdk.internal.api.exception.oauth.InvalidGrantException;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramApiClient;
import jp.solveren.android.sdk.stub.NicoWebApiServer;

import org.junit.Test;

public class ApiClientTest extends SdkTestBase {

    /** Fetches a program the way the SDK's tasks do: on an AuthException the worker is asked to retry. */
    private class FetchProgramTask implements TaskCallback {
        /**
         * Counts executions, including the rerun that worker.retry starts; the tests read it to
         * tell whether a retry happened.
         */
        int runs;
        /**
         * When set, every token the stub server holds is marked expired at the start of each run,
         * so even a freshly refreshed token is refused.
         */
        boolean expireTokensOnEachRun;
        Program program;
        ApiException failure;

        @Override
        public void execute(TaskWorker worker, Object... params) {
            runs++;
            if (expireTokensOnEachRun) {
                for (NicoWebApiServer.Token each : server.tokens.values()) {
                    each.expired = true;
                }
            }
            try {
                program = new ProgramApiClient(new RequestContext(), session).getProgram((String) params[0]);
            } catch (AuthException authException) {
                try {
                    // The same task and params are handed back; per these tests, retry either
                    // refreshes the token and calls execute again or throws, and a throw is kept
                    // as the failure.
                    worker.retry(this, params);
                } catch (ApiException retryException) {
                    failure = retryException;
                }
            } catch (ApiException apiException) {
                failure = apiException;
            }
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallRunsAgain() {
        String programId = addProgram("My live").id;
        token.expired = true;
        FetchProgramTask task = new FetchProgramTask();

        task.execute(new ApiClient<Object>(session), programId);

        assertEquals(programId, task.program.getId());
        // 2 is the refused first run plus the one rerun after the refresh.
        assertEquals(2, task.runs);
        assertNull(task.failure);
        // After the refresh the session holds a new access token, different from the one the test
        // expired.
        assertNotEquals(token.accessToken, session.getSession().getAccessToken().getAccessToken());
    }

    @Test
    public void refusedRefreshEndsInAuthException() {
        String programId = addProgram("My live").id;
        token.expired = true;
        // With its token gone from the server's table the refresh is refused, so retry throws
        // InvalidGrantException without a rerun and runs stays at 1.
        server.tokens.remove(token.accessToken);
        FetchProgramTask task = new FetchProgramTask();

        task.execute(new ApiClient<Object>(session), programId);

        assertEquals(1, task.runs);
        assertTrue(task.failure instanceof InvalidGrantException);
    }

    @Test
    public void aCallRefusedAgainAfterTheRefreshIsNotRunAThirdTime() {
        String programId = addProgram("My live").id;
        FetchProgramTask task = new FetchProgramTask();
        task.expireTokensOnEachRun = true;

        task.execute(new ApiClient<Object>(session), programId);

        assertEquals(2, task.runs);
        assertNull(task.program);
        // An exact class check: the refusal after the refresh surfaces as a plain AuthException
        // and not a subclass of it.
        assertEquals(AuthException.class, task.failure.getClass());
    }
}
