/*
 * Drives the broadcast SDK through UnityWrapper as the game does and reads its answers from the
 * messages sent to Unity, with SdkTestBase's local web API server as the backend. Each test starts
 * from a cleared message list and a new game activity. Because initNicoNicoSdk is followed by a
 * fresh read of the session, the user's token is set again on that session. readyProgram stores a
 * program and hands its program, thread and stream to NicoNico, after which a PublishWrapper
 * exists. Publishing runs through that wrapper, and the teardown stops it so that a running stream
 * does not reach the next test.
 */
package jp.solveren.android.sdk.bindings.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;

import com.unity3d.player.UnityPlayer;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.infrastructure.capture.CapturedFrame;
import jp.solveren.android.sdk.infrastructure.capture.FrameListener;
import jp.solveren.android.sdk.infrastructure.capture.ScreenGrabberService;
import jp.solveren.android.sdk.infrastructure.graphics.RenderSizeController;
import jp.solveren.android.sdk.infrastructure.stream.LiveStreamUploader;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.program.ProgramApi;
import jp.solveren.android.sdk.program.ProgramApiClient;
import jp.solveren.android.sdk.stub.NicoWebApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;

/** The broadcast SDK as Unity drives it: UnityWrapper's calls on the game's activity, answered by UnitySendMessage. */
public class UnityWrapperTest extends SdkTestBase {
    private VsBomberActivity activity;
    private UnityWrapper unity;

    @Before
    public void initSdk() {
        // Locked because SDK callbacks may add messages from other threads.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        unity = UnityWrapper.getSharedInstance();
        unity.initNicoNicoSdk(activity, "app-1", "secret-1", NicoNico.ConfigurationMode.Release, "{\"snsPost\":false}",
                "5.6", 1280, 720, 0, 0);
        // the sign-in screen's part: the session holds the user's token
        session = GpuNameReporter.getInstance().getSession();
        // The session is read again after initNicoNicoSdk, and the token is set on that session.
        session.getSession().setAccessToken(new AccessToken(token.accessToken, token.refreshToken));
    }

    @After
    public void stopPublishing() {
        // Null when a test never got a ready program, or when it already stopped publishing.
        if (unity.getPublishWrapper() != null) {
            unity.getPublishWrapper().stopPublishing();
        }
        // Removes the microphone source the camera test installs.
        ShadowAudioRecord.clearSource();
    }

    /** The body of the last message Unity got under that name, or null. */
    private static String message(String method) {
        synchronized (UnityPlayer.messages) {
            // Searches from the end, so a repeated message yields its latest body.
            for (int i = UnityPlayer.messages.size() - 1; i >= 0; i--) {
                if (UnityPlayer.messages.get(i)[1].equals(method)) {
                    return UnityPlayer.messages.get(i)[2];
                }
            }
        }
        return null;
    }

    /** A program on air, handed to the SDK as the live-create screen hands it when the program is ready. */
    private NicoWebApiServer.Program readyProgram() throws Exception {
        NicoWebApiServer.Program stored = addProgram("VS Bomber live");
        stored.clientId = "app-1";
        // Reads the program, its first thread and its first entry-point stream back through the
        // SDK's own API client before handing them over.
        ProgramApi api = new ProgramApiClient(new RequestContext(), session);
        NicoNico.getSharedInstance().onLiveInfoReady(api.getProgram(stored.id), api.getThreads(stored.id).get(0),
                api.getEntrypointStreams(stored.id).get(0));
        return stored;
    }

    // ---- the jobs ----

    @Test
    public void initNicoNicoSdkSetsUpTheSdkForTheGame() {
        assertSame(unity, UnityWrapper.getSharedInstance());
        assertEquals(NicoNico.getSharedInstance().getVersion(), unity.getVersion());
        assertNotNull(unity.getCameraWrapper());
        // Release mode and app-1 come from the init call; the snsPost false in the JSON turns SNS
        // posting off while the camera stays enabled.
        assertTrue(GpuNameReporter.getInstance().isReleaseMode());
        assertEquals("app-1", GpuNameReporter.getInstance().getClientId());
        assertFalse(NicoNico.getSharedInstance().getFeatures().isSnsPostEnabled());
        assertTrue(NicoNico.getSharedInstance().getFeatures().isCameraEnabled());
        assertFalse(unity.isViewVisible());
        // No publisher exists until a program is ready.
        assertNull(unity.getPublishWrapper());
    }

    @Test
    public void publishWrapperBroadcastsTheProgram() throws Exception {
        NicoWebApiServer.Program stored = readyProgram();
        // Set after the program is stored; the statistics message below must still show 7, so the
        // statistics come from the server while publishing.
        stored.watchCount = 7;
        // readyProgram alone sends ReadyForPublishing with the program's id.
        assertEquals(stored.id, new JSONObject(message("NicoNicoReadyForPublishing")).getString("id"));
        UnityWrapper.PublishWrapper publisher = unity.getPublishWrapper();
        publisher.setCameraMode(0);

        assertTrue(publisher.startPublishing());
        assertNotNull(message("NicoNicoDidStartPublishing"));
        // The uploader this start opened, held in a final local so the lambdas below can use it.
        final LiveStreamUploader stream = LiveStreamUploader.lastOpened;
        assertEquals(stored.streamKey, stream.getStreamKey());

        publisher.setQuality(4);
        publisher.setMicrophoneGain(0.5f);
        publisher.setLiveAudioVolume(0.8f);
        publisher.setCommentVisible(false);
        publisher.setCommentStageRect(10, 20, 300, 100);
        publisher.setVideoCompositionLayout(true, 1, 0, false, true);
        assertEquals(4, publisher.getQuality());
        // Quality 4 sets the stream's video bitrate to 600.
        assertEquals(600, stream.getVideoBitrate());
        assertEquals(0, publisher.getCameraMode());
        assertEquals(0.5f, publisher.getMicrophoneGain(), 0f);
        assertEquals(0.8f, publisher.getLiveAudioVolume(), 0f);
        assertFalse(publisher.isCommentVisible());
        // The comment stage is given as x, y, width and height: 10, 20, 300, 100 gives the rect
        // from (10, 20) to (310, 120).
        assertEquals(new Rect(10, 20, 310, 120), publisher.getCommentStageRect());
        // The composition layout call turns on drawing flip in the screen grabber's camera config.
        assertTrue(ScreenGrabberService.getCameraConfig().isDrawingFlip());

        // the game's frames reach the stream at the capture size
        idleUntil(() -> {
            // onEndDraw is called on every round because a single call may come before the capture
            // is ready.
            unity.onEndDraw();
            return stream.getVideoFrames() > 0;
        });
        // Frames reach the stream at 512 by 288, not at the 1280 by 720 passed to init.
        assertEquals(512, stream.getFrameWidth());
        assertEquals(288, stream.getFrameHeight());

        server.addComment(stored, server.addUser("hanako", false).id, "hello");
        // Comments, statistics and publish times arrive as separate messages, so the wait lasts
        // until all three have come.
        idleUntil(() -> message("NicoNicoDidReceiveCommentInPublishing") != null
                && message("NicoNicoDidUpdateProgramStatistics") != null && message("NicoNicoDidUpdatePublishTimes") != null);
        assertEquals(7, new JSONObject(message("NicoNicoDidUpdateProgramStatistics")).getInt("watch_count"));
        assertEquals("hello", new JSONObject(message("NicoNicoDidReceiveCommentInPublishing")).getString("text"));
        assertTrue(new JSONObject(message("NicoNicoDidUpdatePublishTimes")).getDouble("remaining_time") > 60);
        assertEquals("hello", new JSONArray(publisher.getLatestComments()).getJSONObject(0).getString("text"));
        assertTrue(publisher.getRemainingTime() > 60);

        publisher.postBroadcasterComment("thanks for watching");
        idleUntil(() -> message("NicoNicoPublisherDidPostBroadcasterComment") != null);
        // Index 1, because the viewer's comment is first on the thread and the broadcaster's is
        // second.
        JSONObject posted = server.comments.get(stored.threadId).get(1);
        assertEquals("thanks for watching", posted.getString("text"));
        assertTrue(posted.getBoolean("broadcaster"));

        // Pause, resume and stop each return true from the right state and send their own message;
        // after the stop the stream is closed and the publisher is gone.
        assertTrue(publisher.pausePublishing());
        assertTrue(publisher.isPaused());
        assertNotNull(message("NicoNicoDidPausePublishing"));
        assertTrue(publisher.restartPublishing());
        assertNotNull(message("NicoNicoDidResumePublishing"));
        assertTrue(publisher.stopPublishing());
        assertNotNull(message("NicoNicoDidFinishPublishing"));
        assertFalse(stream.isOpen());
        assertNull(unity.getPublishWrapper());
    }

    @Test
    public void cameraWrapperSettingsPlaceTheCameraAndTheModeCapturesIt() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // A microphone that fills every read after 10 ms, so audio samples keep arriving while the
        // camera runs.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
        UnityWrapper.CameraWrapper camera = unity.getCameraWrapper();
        camera.setFramesPerSecond(10);
        camera.setPreviewGravity(1);
        camera.setPreviewWidth(0.25f);
        camera.setPreviewHeight(0.25f);
        camera.setPreviewMargin(0.0625f);
        camera.setPreviewPositionX(0f);
        camera.setPreviewPositionY(0f);
        // The four values are alpha, red, green and blue, which gives Color.RED.
        camera.setPreviewBorderColor(255, 255, 0, 0);
        camera.setPreviewBorderWidth(3f);
        camera.setMicrophoneGain(2f);
        camera.setPreviewVisible(true);
        assertEquals(10, camera.getFramesPerSecond());
        assertEquals(1, camera.getPreviewGravity());
        assertEquals(Color.RED, camera.getPreviewBorderColor());
        assertEquals(3f, camera.getPreviewBorderWidth(), 0f);
        assertEquals(2f, camera.getMicrophoneGain(), 0f);
        // top right, a sixteenth of the width and height in from the edges
        assertEquals(new Rect(352, 18, 480, 90), ScreenGrabberService.getViewport().getCameraRect());

        readyProgram();
        UnityWrapper.PublishWrapper publisher = unity.getPublishWrapper();
        // Camera mode 3 starts the camera only once publishing starts, and setting mode 0 while
        // publishing stops it.
        publisher.setCameraMode(3);
        assertFalse(camera.isRunning());
        publisher.startPublishing();
        assertTrue(camera.isRunning());
        // Camera id 0 is the front camera registered above.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        final LiveStreamUploader stream = LiveStreamUploader.lastOpened;
        // Samples from the microphone source reach the stream.
        idleUntil(() -> stream.getAudioSamples() > 0);

        publisher.setCameraMode(0);
        assertFalse(camera.isRunning());
    }

    @Test
    public void onPauseStopsTheCaptureAndScreenSizeChangesTheRenderSize() throws Exception {
        readyProgram();
        unity.getPublishWrapper().setCameraMode(0);
        unity.getPublishWrapper().startPublishing();
        final LiveStreamUploader stream = LiveStreamUploader.lastOpened;
        idleUntil(() -> {
            unity.onEndDraw();
            return stream.getVideoFrames() > 0;
        });

        // The new screen size goes straight to RenderSizeController.
        unity.onScreenSizeChange(800, 480);
        // After onPause no draw adds a frame; the first draw and the sleep let any frame already
        // in flight land before the count is taken.
        unity.onPause();
        unity.onEndDraw();
        Thread.sleep(100);
        int frames = stream.getVideoFrames();
        for (int i = 0; i < 5; i++) {
            unity.onEndDraw();
        }
        Thread.sleep(100);
        assertEquals(frames, stream.getVideoFrames());
        assertEquals(800, RenderSizeController.getWidth());
        assertEquals(480, RenderSizeController.getHeight());
    }

    @Test
    public void beforeUnity5TheFramesComeThroughTheSwapBufferHooks() throws Exception {
        // Unity 4.6 makes the SDK take frames through rendererHooks instead of onEndDraw; that
        // field is private, so it is read by reflection.
        unity.initNicoNicoSdk(activity, "app-1", "secret-1", NicoNico.ConfigurationMode.Release, "{}", "4.6", 1280, 720, 0, 0);
        readyProgram();
        unity.getPublishWrapper().setCameraMode(0);
        unity.getPublishWrapper().startPublishing();
        java.lang.reflect.Field field = UnityWrapper.class.getDeclaredField("rendererHooks");
        field.setAccessible(true);
        final UnityRendererHooks hooks = (UnityRendererHooks) field.get(unity);
        final LiveStreamUploader stream = LiveStreamUploader.lastOpened;
        // the native render hook's part: it calls these around each buffer swap
        idleUntil(() -> {
            hooks.onBeforeSwapBuffers();
            hooks.onAfterSwapBuffers();
            return stream.getVideoFrames() > 0;
        });
        // The render width stays at the 1280 passed to init.
        assertEquals(1280, RenderSizeController.getWidth());
    }

    @Test
    public void theGamesSoundGoesToTheBroadcastThroughTheAudioListener() throws Exception {
        // Debug mode, empty feature JSON, and audio at 48000 with 2 channels in the last two
        // arguments.
        unity.initNicoNicoSdk(activity, "app-1", "secret-1", NicoNico.ConfigurationMode.Debug, "", "5.6", 1280, 720, 48000, 2);
        session = GpuNameReporter.getInstance().getSession();
        session.getSession().setAccessToken(new AccessToken(token.accessToken, token.refreshToken));
        // At 60 frames per second: 48000 / 60 = 800 sample frames, times 2 channels = 1600
        // samples.
        assertEquals(1600, unity.getNumberOfRequiredAudioSamples(60f));
        readyProgram();
        unity.getPublishWrapper().setCameraMode(0);
        unity.getPublishWrapper().startPublishing();

        // Four interleaved samples, two stereo frames. All four reach the stream, and the output
        // at index 2 equals the input's 0.25.
        float[] data = {0.5f, -0.5f, 0.25f, 0f};
        float[] outs = new float[4];
        unity.onUpdateAudioData(data, outs);
        assertEquals(4, LiveStreamUploader.lastOpened.getAudioSamples());
        assertEquals(0.25f, outs[2], 0f);
    }

    // ---- rules and error paths ----

    @Test
    public void theGamePausesWhileAnSdkScreenIsShown() {
        // The cast gives the test's UnityPlayer, whose paused flag shows whether the SDK paused
        // the game.
        UnityPlayer player = (UnityPlayer) unity.unityPlayer;
        // Showing an SDK screen pauses the game, marks the view visible and sends WillShowView;
        // closing it undoes all three and sends DidHideView.
        NicoNico.getSharedInstance().onScreenShowStarted();
        assertTrue(player.paused);
        assertTrue(unity.isViewVisible());
        assertNotNull(message("NicoNicoWillShowView"));

        NicoNico.getSharedInstance().onScreenClosed();
        assertFalse(player.paused);
        assertFalse(unity.isViewVisible());
        assertNotNull(message("NicoNicoDidHideView"));
    }

    @Test
    public void publishingStateChangesOnlyFromTheRightState() throws Exception {
        NicoWebApiServer.Program stored = readyProgram();
        UnityWrapper.PublishWrapper publisher = unity.getPublishWrapper();
        publisher.setCameraMode(0);
        // Before the start, pause and stop fail. After it, start and restart fail, and pause
        // succeeds once.
        assertFalse(publisher.pausePublishing());
        assertFalse(publisher.stopPublishing());
        assertTrue(publisher.startPublishing());
        assertFalse(publisher.startPublishing());
        assertFalse(publisher.restartPublishing());

        // comments that come while paused are told as received while disconnected
        assertTrue(publisher.pausePublishing());
        assertFalse(publisher.pausePublishing());
        // A comment that arrives while paused comes as the WhileDisconnected message and never as
        // a normal comment.
        server.addComment(stored, server.addUser("jiro", false).id, "are you there?");
        idleUntil(() -> message("NicoNicoDidReceiveCommentWhileDisconnectedInPublishing") != null);
        assertNull(message("NicoNicoDidReceiveCommentInPublishing"));
    }

    @Test
    public void aRefusedBroadcasterCommentIsReportedAsAnError() throws Exception {
        NicoWebApiServer.Program stored = readyProgram();
        // An end time in the past puts the program off air. The comment is refused, and the
        // wrapper sends DidFailWithError with code PROGRAM_NOT_ON_AIR instead of the posted
        // message.
        stored.endTime = System.currentTimeMillis() - 1;
        unity.getPublishWrapper().postBroadcasterComment("still there?");
        idleUntil(() -> message("NicoNicoDidFailWithError") != null);
        assertEquals("PROGRAM_NOT_ON_AIR", new JSONObject(message("NicoNicoDidFailWithError")).getString("code"));
        assertNull(message("NicoNicoPublisherDidPostBroadcasterComment"));
    }

    @Test
    public void aStopRightAfterTheStartEndsTheFrameThread() throws Exception {
        final FrameListener listener = new FrameListener() {
            @Override
            public void onFrame(CapturedFrame frame) {
            }

            @Override
            public void onError() {
            }
        };
        // Twenty back-to-back pairs of setting a listener and stopping the grabber; the test
        // passes only if all of them return within the 10 s join.
        Thread startStop = new Thread(() -> {
            for (int i = 0; i < 20; i++) {
                ScreenGrabberService.setFrameListener(listener);
                ScreenGrabberService.stop();
            }
        });
        startStop.start();
        startStop.join(10000);
        assertFalse(startStop.isAlive());
    }

    @Test
    public void showPublishViewRefusesJsonWithoutTheRequiredKeys() {
        // A JSON object that lacks the required keys and text that is not JSON both make
        // showPublishView return false.
        assertFalse(unity.showPublishView("{\"title\":\"t\",\"description\":\"d\"}"));
        assertFalse(unity.showPublishView("not json"));
    }
}
