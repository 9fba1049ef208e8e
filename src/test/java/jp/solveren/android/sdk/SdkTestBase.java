package jp.solveren.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.stub.NicoWebApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the web API stand-in with one app and one signed-in user, and the SDK session of that app. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    protected NicoWebApiServer server;
    protected NicoWebApiServer.User user;
    protected NicoWebApiServer.Token token;
    protected SessionContext session;

    @Before
    public void startServer() throws Exception {
        server = NicoWebApiServer.start();
        server.addApp("app-1", "secret-1");
        user = server.addUser("taro", false);
        token = server.issueToken(user.id, "app-1");
        GpuNameReporter.getInstance().initialize(RuntimeEnvironment.getApplication(), "app-1", "secret-1");
        session = GpuNameReporter.getInstance().getSession();
        session.getSession().setAccessToken(new AccessToken(token.accessToken, token.refreshToken));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected NicoWebApiServer.Program addProgram(String title) {
        NicoWebApiServer.Program program = server.addProgram(user.id, server.addCommunity(user.id, "taro's room").id);
        program.title = title;
        program.permittedAudiences.add("community_member");
        return program;
    }

    /** Runs the main looper until the condition holds (background work posts its result there). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
