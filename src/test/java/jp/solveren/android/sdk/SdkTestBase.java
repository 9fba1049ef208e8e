package jp.solveren.android.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.unity3d.player.UnityPlayer;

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
        // Tests use the session GpuNameReporter holds, so it is read after initialize with the app
        // id and secret registered above.
        GpuNameReporter.getInstance().initialize(RuntimeEnvironment.getApplication(), "app-1", "secret-1");
        session = GpuNameReporter.getInstance().getSession();
        // Signs the session in directly with the issued token, with no sign-in screen.
        session.getSession().setAccessToken(new AccessToken(token.accessToken, token.refreshToken));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected NicoWebApiServer.Program addProgram(String title) {
        // Each program gets a new community owned by the user.
        NicoWebApiServer.Program program = server.addProgram(user.id, server.addCommunity(user.id, "taro's room").id);
        program.title = title;
        program.permittedAudiences.add("community_member");
        return program;
    }

    /** The method of each message that reached Unity, in order. */
    protected static List<String> unityMethods() {
        List<String> methods = new ArrayList<String>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Only message[1], the method, is kept; the game object and body are dropped.
                methods.add(message[1]);
            }
        }
        return methods;
    }

    /** The device's back key, down and up, through the input stages of the window that holds the view. */
    protected static void pressBack(View view) {
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            // dispatchInputEvent runs the key through the view root's input stages as the device
            // would, not just through the view's own handler.
            view.getViewRootImpl().dispatchInputEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (background work posts its result there). */
    protected static void idleUntil(Callable<Boolean> condition) throws Exception {
        // A ten-second wall-clock limit; the condition is checked before the first idle, so one
        // already true returns at once.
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
