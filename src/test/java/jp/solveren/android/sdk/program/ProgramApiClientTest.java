/*
 * Exercises ProgramApiClient against the stub web API server set up by SdkTestBase, with a fresh
 * client from a new RequestContext and the shared session for each call. The first group stores a
 * program on the server and checks that each field, thread, stream and count reads back as stored.
 * The second group makes the server answer with errors and checks which exception type and
 * ApiErrorCode each one becomes. Only the session and the server carry state between calls in a
 * test.
 */
package jp.solveren.android.sdk.program;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.internal.api.exception.general.InvalidResponseException;
import jp.solveren.android.sdk.internal.api.exception.general.MaintenanceException;
import jp.solveren.android.sdk.internal.api.exception.oauth.InvalidTokenException;
import jp.solveren.android.sdk.internal.api.exception.oauth.TokenRequiredException;
import jp.solveren.android.sdk.internal.api.program.exception.InvalidProgramIdException;
import jp.solveren.android.sdk.internal.api.program.exception.NotFoundException;
import jp.solveren.android.sdk.internal.api.program.exception.ProgramEndedException;
import jp.solveren.android.sdk.internal.core.NetworkException;
import jp.solveren.android.sdk.stub.NicoWebApiServer;

import org.junit.Test;

public class ProgramApiClientTest extends SdkTestBase {

    private ProgramApi api() {
        // A new client for every call, so nothing from an earlier call in the same test can affect
        // the next.
        return new ProgramApiClient(new RequestContext(), session);
    }

    // ---- the jobs ----

    @Test
    public void broadcastableStatusFollowsTheUsersStateOnTheServer() throws Exception {
        // With no program on the server the user may create one; once a program is on air, the
        // status reports an overlap with it.
        assertEquals(BroadcastableCause.CREATE_ENABLE, api().getBroadcastableStatus());
        addProgram("on air");
        assertEquals(BroadcastableCause.CREATE_DISABLE_OVERLAP_ANOTHER_PROGRAM, api().getBroadcastableStatus());
    }

    @Test
    public void programIsReadAsStored() throws Exception {
        NicoWebApiServer.Program stored = addProgram("My live");
        stored.description = "playing VS Bomber";
        stored.clientId = "app-1";
        // Tags are stored as string pairs; the test expects the text read back to be the second
        // element, "VSBomber".
        stored.tags.add(new String[]{"locked", "VSBomber"});
        stored.watchCount = 12;

        Program program = api().getProgram(stored.id);

        assertEquals(stored.id, program.getId());
        assertEquals("My live", program.getTitle());
        assertEquals("playing VS Bomber", program.getDescription());
        assertEquals(stored.createdTime, program.getCreatedTime().getTimeInMillis());
        // The audiences were left as addProgram set them, and the client is expected to read
        // exactly one, COMMUNITY_USER.
        assertEquals(Arrays.asList(AudienceType.COMMUNITY_USER), program.getPermittedAudiences());
        assertEquals("VSBomber", program.getTags().get(0).getText());
        assertEquals(stored.communityId, program.getCommunity().getId());
        // The community name is not set in this test; it comes from the stub's default data for
        // the community.
        assertEquals("taro's room", program.getCommunity().getName());
        assertEquals(12, program.getStatistics().getWatchCount());
        assertEquals("app-1", program.getClientId());
    }

    @Test
    public void threadsAndEntrypointStreamsOfAProgram() throws Exception {
        NicoWebApiServer.Program stored = addProgram("My live");

        List<ProgramThread> threads = api().getThreads(stored.id);
        List<EntrypointStream> streams = api().getEntrypointStreams(stored.id);

        assertEquals(stored.threadId, threads.get(0).getId());
        // The message server URL is expected to end with a comments path carrying the thread id.
        assertTrue(threads.get(0).getMessageServerUrl().endsWith("/comments/" + stored.threadId));
        assertEquals(stored.streamKey, streams.get(0).getStreamKey());
    }

    @Test
    public void statisticsCarryTheServersCountsAndDate() throws Exception {
        NicoWebApiServer.Program stored = addProgram("My live");
        stored.watchCount = 40;
        stored.commentCount = 7;
        stored.timeshiftReservationCount = 3;

        // Taken just before the call, so the server's date lies shortly after it; for example,
        // with before at 10,700 ms a Date truncated to 10,000 ms differs by 700, inside the 5000
        // ms window.
        long before = System.currentTimeMillis();
        ProgramStatistics statistics = api().getStatistics(stored.id);

        assertEquals(40, statistics.getWatchCount());
        assertEquals(7, statistics.getCommentCount());
        assertEquals(3, statistics.getTimeshiftReservationCount());
        // the HTTP Date header has whole seconds
        assertTrue(Math.abs(statistics.getDate().getTimeInMillis() - before) < 5000);
    }

    // ---- error mapping ----

    @Test
    public void endpointCodesAndGeneralCodesGiveTheirExceptions() throws Exception {
        NicoWebApiServer.Program stored = addProgram("ended");
        // An end time one second in the past makes the program ended, which getEntrypointStreams
        // reports as ProgramEndedException.
        stored.endTime = System.currentTimeMillis() - 1000;
        try {
            api().getEntrypointStreams(stored.id);
            fail();
        } catch (ProgramEndedException expected) {
        }
        try {
            // "12345" is expected to give InvalidProgramIdException, while an id of the "lv" form
            // that matches no stored program gives NotFoundException below.
            api().getProgram("12345");
            fail();
        } catch (InvalidProgramIdException expected) {
        }
        try {
            // not an endpoint code of getProgram: the general mapping
            api().getProgram("lv999999");
            fail();
        } catch (NotFoundException expected) {
        }
        // With the server in maintenance, the call fails with MaintenanceException, which carries
        // SERVER_MAINTENANCE as its code.
        server.maintenance = true;
        try {
            api().getStatistics(stored.id);
            fail();
        } catch (MaintenanceException expected) {
            assertEquals(ApiErrorCode.SERVER_MAINTENANCE, expected.getErrorCode());
        }
    }

    @Test
    public void missingOrRefusedTokenGivesAuthExceptions() throws Exception {
        // With no access token in the session, the call is expected to fail with
        // TokenRequiredException.
        session.getSession().setAccessToken(null);
        try {
            api().getBroadcastableStatus();
            fail();
        } catch (TokenRequiredException expected) {
        }
        token.expired = true;
        // The session gets back the token the server has marked expired; the client alone does no
        // refresh or retry and throws InvalidTokenException.
        session.getSession().setAccessToken(new AccessToken(token.accessToken, null));
        try {
            api().getBroadcastableStatus();
            fail();
        } catch (InvalidTokenException expected) {
            assertEquals(ApiErrorCode.INVALID_TOKEN, expected.getErrorCode());
        }
    }

    @Test
    public void unknownAudienceRejectsTheWholeProgram() throws Exception {
        NicoWebApiServer.Program stored = addProgram("odd");
        // One audience string the client does not know makes the whole program response invalid;
        // it is not skipped.
        stored.permittedAudiences.add("everyone");
        try {
            api().getProgram(stored.id);
            fail();
        } catch (InvalidResponseException expected) {
        }
    }

    @Test
    public void unreachableServerGivesNetworkException() throws Exception {
        // With the stub stopped no connection can be made, so the id "lv1" never reaches a server
        // and the failure is NETWORK_FAILED.
        server.stop();
        try {
            api().getThreads("lv1");
            fail();
        } catch (NetworkException expected) {
            assertEquals(ApiErrorCode.NETWORK_FAILED, expected.getErrorCode());
        }
    }
}
