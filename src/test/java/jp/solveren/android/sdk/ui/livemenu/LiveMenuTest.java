package jp.solveren.android.sdk.ui.livemenu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import com.unity3d.player.UnityPlayer;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.bindings.unity.UnityWrapper;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.program.ProgramApi;
import jp.solveren.android.sdk.program.ProgramApiClient;
import jp.solveren.android.sdk.stub.NicoWebApiServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class LiveMenuTest extends SdkTestBase {
    private VsBomberActivity activity;
    private UnityWrapper unity;

    @Before
    public void initSdk() {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        unity = UnityWrapper.getSharedInstance();
        unity.initNicoNicoSdk(activity, "app-1", "secret-1", NicoNico.ConfigurationMode.Release, "", "5.6", 1280, 720, 0, 0);
        session = GpuNameReporter.getInstance().getSession();
        session.getSession().setAccessToken(new AccessToken(token.accessToken, token.refreshToken));
    }

    @Test
    public void explore() throws Exception {
        NicoWebApiServer.Program stored = addProgram("VS Bomber live");
        stored.clientId = "app-1";
        ProgramApi api = new ProgramApiClient(new RequestContext(), session);
        NicoNico.getSharedInstance().onLiveInfoReady(api.getProgram(stored.id), api.getThreads(stored.id).get(0),
                api.getEntrypointStreams(stored.id).get(0));
        assertTrue(unity.showPublishMenu());
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) System.out.println("MSG " + m[1]);
        }
        View v = activity.findViewById(jp.solveren.android.sdk.R.id.niconico_sdk_prefix_livemenuview_program_id);
        System.out.println("programId " + ((android.widget.TextView) v).getText() + " shown " + v.isShown() + " w " + v.getWidth());
        View menuView = v;
        while (!(menuView instanceof LiveMenuView)) menuView = (View) menuView.getParent();
        android.view.animation.Animation a = menuView.getAnimation();
        System.out.println("anim " + a + " started " + (a == null ? null : a.hasStarted()) + " ended " + (a == null ? null : a.hasEnded()));
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(100, 100, android.graphics.Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new android.graphics.Canvas(bm));
        System.out.println("anim " + a + " started " + (a == null ? null : a.hasStarted()) + " ended " + (a == null ? null : a.hasEnded()));
        activity.findViewById(jp.solveren.android.sdk.R.id.niconico_sdk_prefix_livemenuview_outside_area).performClick();
        for (int i = 0; i < 5; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        synchronized (UnityPlayer.messages) {
            for (String[] m : UnityPlayer.messages) System.out.println("MSG2 " + m[1]);
        }
    }
}
