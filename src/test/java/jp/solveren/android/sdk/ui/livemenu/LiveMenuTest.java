/*
 * Tests, under Robolectric, the live menu that Unity opens over the game while broadcasting: its
 * status display, its controls, its layouts and its error paths. Each test first calls start,
 * which builds the activity, sets up the SDK through UnityWrapper and hands a program from the
 * stub server to NicoNico. It then calls show, which opens the menu and stores it in menu; the
 * click, tap, slide and text helpers all read that field, so they work only after show. Results
 * are checked on the publisher and on the messages that UnityPlayer.messages records for Unity,
 * which count reads. stopPublishing runs after each test, and tests that call start twice also
 * call it between passes.
 */
package jp.solveren.android.sdk.ui.livemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.unity3d.player.UnityPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.bindings.unity.UnityWrapper;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.program.ProgramApi;
import jp.solveren.android.sdk.program.ProgramApiClient;
import jp.solveren.android.sdk.stub.NicoWebApiServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The live menu over the game while broadcasting, as Unity opens it with showPublishMenu(). */
public class LiveMenuTest extends SdkTestBase {
    private VsBomberActivity activity;
    private UnityWrapper unity;
    private NicoWebApiServer.Program stored;
    private LiveMenuView menu;

    /** The game on the activity (with its surface), the SDK set up with the features, and a program ready. */
    private void start(String features, boolean frontCamera) throws Exception {
        // Clears the shared static message list under the same lock that count takes, so the
        // counts in a test see only messages sent after this start.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // Set before the activity is built, so each test chooses whether a front camera exists;
        // the camera tests depend on this flag.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, frontCamera);
        // setup() takes the activity through create, start and resume, so its content view exists
        // for the lookups below.
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        unity = UnityWrapper.getSharedInstance();
        // The features string goes straight to the SDK: an empty string in most tests, or JSON
        // that turns off camera and comment in featuresTheGameLeftOutAreNotOffered.
        unity.initNicoNicoSdk(activity, "app-1", "secret-1", NicoNico.ConfigurationMode.Release, features, "5.6", 1280, 720, 0, 0);
        ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).addView(new SurfaceView(activity));
        // The session comes from the GpuNameReporter singleton and gets the base class's token, so
        // the ProgramApiClient calls below go out with that token.
        session = GpuNameReporter.getInstance().getSession();
        session.getSession().setAccessToken(new AccessToken(token.accessToken, token.refreshToken));
        stored = addProgram("VS Bomber live");
        // Matches the "app-1" app id given to initNicoNicoSdk above.
        stored.clientId = "app-1";
        ProgramApi api = new ProgramApiClient(new RequestContext(), session);
        // Uses the first thread and the first entrypoint stream that the server returns; get(0)
        // throws if the program has none.
        NicoNico.getSharedInstance().onLiveInfoReady(api.getProgram(stored.id), api.getThreads(stored.id).get(0),
                api.getEntrypointStreams(stored.id).get(0));
        // Every test starts from camera mode 0; the tests then expect modes 1 and 3 after the
        // camera and mic toggles.
        unity.getPublishWrapper().setCameraMode(0);
    }

    /** Shows the menu and runs its open animation as drawing would (Robolectric draws no view animation). */
    private void show() {
        // showPublishMenu returns false when no publish wrapper exists (see the end of
        // controlsDriveThePublisher); here a program is ready, so it must return true.
        assertTrue(unity.showPublishMenu());
        idle();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The menu is the current view of the LiveMenuAnimator added as the last child of the
        // content view; the casts fail if anything else is on top.
        menu = (LiveMenuView) ((LiveMenuAnimator) content.getChildAt(content.getChildCount() - 1)).getCurrentView();
        // Calls the animation callbacks by hand, since no animation runs here to call them;
        // without these calls the menu's open work tied to them never happens.
        menu.onAnimationStart();
        menu.onAnimationEnd();
    }

    @After
    public void stopPublishing() {
        // unity is null when start never ran, and the publish wrapper is null once a broadcast has
        // ended, so both are checked before stopping.
        if (unity != null && unity.getPublishWrapper() != null) {
            unity.getPublishWrapper().stopPublishing();
        }
    }

    private static void idle() {
        // Moves the main looper clock on by 1100 ms, just over a second, so work posted up to that
        // delay runs; this is what lets the elapsed time move off 0:00:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static int count(String method) {
        int n = 0;
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                // Each recorded message is a String array whose index 1 holds the method name; a
                // duplicate message counts once each time it was sent.
                n += message[1].equals(method) ? 1 : 0;
            }
        }
        return n;
    }

    private String text(int id) {
        // Throws if the id is missing from the menu or the view is not a TextView.
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        // performClick calls the click listener directly and skips touch handling; tap is the
        // helper that goes through real input.
        menu.findViewById(id).performClick();
        idle();
    }

    /** A finger on the control, down and up, through the input stages of the menu's window. */
    private void tap(int id) {
        int[] at = new int[2];
        View view = menu.findViewById(id);
        view.getLocationInWindow(at);
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Aims at the centre of the view in window coordinates: a view at (100, 40) sized
            // 60x30 gets the point (130, 55).
            MotionEvent event = MotionEvent.obtain(0, 0, action, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
            event.setSource(InputDevice.SOURCE_TOUCHSCREEN);
            // Dispatched to the menu window's ViewRootImpl, so the event passes through that
            // window's input stages just as a finger's touch would.
            menu.getViewRootImpl().dispatchInputEvent(event);
        }
        idle();
    }

    private void slide(int id, int progress) {
        SeekBar bar = (SeekBar) menu.findViewById(id);
        bar.setProgress(progress);
        // Then calls the change listener directly with fromUser set to true, as a user's drag
        // reports it, so the menu handles the new value as the user's choice.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    // ---- the jobs ----

    @Test
    public void menuShowsOverTheGameWithTheStatusAndHides() throws Exception {
        start("", false);
        // Sets the stored program's viewer count on the stub server, so the menu has a value to
        // fetch and show.
        stored.watchCount = 7;
        unity.getPublishWrapper().startPublishing();
        show();
        assertTrue(unity.isChildViewVisible());
        assertEquals(1, count("NicoNicoWillShowChildView"));
        assertEquals(1, count("NicoNicoDidShowChildView"));
        assertTrue(menu instanceof PortraitLiveMenuView);
        assertTrue(menu.isShown());
        assertEquals(stored.id, text(R.id.niconico_sdk_prefix_livemenuview_program_id));
        assertEquals("ON AIR", text(R.id.niconico_sdk_prefix_livemenuview_connect_state));
        // The counts arrive after polling, so this idles in a loop until the watch count reads "7"
        // and the elapsed time has moved past zero.
        idleUntil(() -> {
            idle();
            return text(R.id.niconico_sdk_prefix_livemenuview_watch_count).equals("7")
                    && !text(R.id.niconico_sdk_prefix_livemenuview_elapsed_time).equals("0:00:00");
        });
        assertEquals("0", text(R.id.niconico_sdk_prefix_livemenuview_comment_count));

        // Tapping outside hides the menu and sends the hide messages to Unity, but the broadcast
        // keeps running.
        click(R.id.niconico_sdk_prefix_livemenuview_outside_area);
        assertEquals(1, count("NicoNicoWillHideChildView"));
        assertEquals(1, count("NicoNicoDidHideChildView"));
        assertFalse(unity.isChildViewVisible());
        assertFalse(menu.isShown());
        assertTrue(unity.getPublishWrapper().isPublishing());
    }

    @Test
    public void controlsDriveThePublisher() throws Exception {
        // A front camera is present, so the camera toggle is expected to be enabled once
        // publishing starts.
        start("", true);
        show();
        UnityWrapper.PublishWrapper publisher = unity.getPublishWrapper();
        ToggleButton play = (ToggleButton) menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle);
        // The play toggle is unchecked because the test never started publishing; the first click
        // starts it and the second pauses it.
        assertFalse(play.isChecked());
        click(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle);
        assertTrue(publisher.isPublishing());
        assertEquals("Pause", text(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_text));
        assertTrue(menu.cameraToggle.isEnabled());
        click(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle);
        assertTrue(publisher.isPaused());
        assertEquals("Resume", text(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_text));
        assertEquals("OFF AIR", text(R.id.niconico_sdk_prefix_livemenuview_connect_state));

        // Starting from mode 0, the camera toggle gives mode 1, and the mic toggle after it gives
        // mode 3.
        click(R.id.niconico_sdk_prefix_livemenuview_camera_toggle);
        assertEquals(1, publisher.getCameraMode());
        click(R.id.niconico_sdk_prefix_livemenuview_mic_toggle);
        assertEquals(3, publisher.getCameraMode());
        assertTrue(menu.micToggle.isChecked());
        click(R.id.niconico_sdk_prefix_livemenuview_comment_toggle);
        assertFalse(publisher.isCommentVisible());
        // Gain is the progress over 100: progress 40 gives 0.4.
        slide(R.id.niconico_sdk_prefix_mic_gain_seekbar, 40);
        assertEquals(0.4f, publisher.getMicrophoneGain(), 1e-6f);
        // Step 4 gives quality 0 and the "Best sound" label, matching qualityModeAt(4) being
        // BEST_AUDIO in the last test.
        slide(R.id.niconico_sdk_prefix_publish_bitrate_seekbar, 4);
        assertEquals(0, publisher.getQuality());
        assertEquals("Best sound", text(R.id.niconico_sdk_prefix_livemenuview_publish_bitrate_support_text));

        click(R.id.niconico_sdk_prefix_livemenuview_program_id);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(stored.id, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("The program ID has been copied.", ShadowToast.getTextOfLatestToast());

        click(R.id.niconico_sdk_prefix_livemenuview_close_button);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("End this broadcast?", shadowOf(confirm).getMessage().toString());
        // Confirming the dialog finishes the broadcast, so Unity gets one finish message and one
        // hide message.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, count("NicoNicoDidFinishPublishing"));
        assertEquals(1, count("NicoNicoDidHideChildView"));
        // the stopped broadcast is Unity's no more: no menu for it, as before a program exists
        assertNull(unity.getPublishWrapper());
        assertFalse(unity.showPublishMenu());
    }

    @Test
    public void viewersCommentsAppearInTheListWhichOpensAndCloses() throws Exception {
        start("", false);
        unity.getPublishWrapper().startPublishing();
        show();
        // Adds one viewer comment to the stub server; the poll below waits until the list adapter
        // holds exactly that row.
        server.addComment(stored, server.addUser("hanako", false).id, "hello");
        final ListView list = (ListView) menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list);
        idleUntil(() -> {
            idle();
            return list.getAdapter().getCount() == 1;
        });

        click(R.id.niconico_sdk_prefix_livemenuview_comment_list_button);
        // After the list button, the flipper shows the page that holds the list.
        assertSame(list.getParent(), menu.viewFlipper.getCurrentView());
        View row = list.getAdapter().getView(0, null, list);
        TextView comment = (TextView) row.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_comment);
        TextView number = (TextView) row.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_comment_number);
        TextView time = (TextView) row.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_vpos);
        assertEquals("hello", comment.getText().toString());
        // The default narrow layout shows the comment text and hides its number column.
        assertEquals(View.GONE, number.getVisibility());
        // the column toggle shows the number and time in place of the text
        ((ToggleButton) menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_change)).performClick();
        // Binds the row again with the same view so the adapter applies the toggled column state;
        // the text views found earlier are checked again below.
        row = list.getAdapter().getView(0, row, list);
        assertEquals(View.GONE, comment.getVisibility());
        assertEquals("1", number.getText().toString());
        // The comment time is the elapsed broadcast time in H:MM:SS, still within the first minute
        // here.
        assertTrue(time.getText().toString().matches("0:00:\\d\\d"));

        click(R.id.niconico_sdk_prefix_livemenuview_comment_back);
        assertEquals(R.id.niconico_sdk_prefix_livemenuview_control_frame, menu.viewFlipper.getCurrentView().getId());
    }

    @Test
    public void aForbiddenCameraStaysOffAndAnAllowedPreviewIsPlacedOverTheGame() throws Exception {
        start("", false);
        // Asks for the camera when the device has no front camera; the toggle stays off, the cover
        // stays visible, and clicking it leaves the mode unchanged but opens a dialog.
        unity.getPublishWrapper().setCameraMode(1);
        show();
        View cover = menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_off);
        assertFalse(menu.cameraToggle.isChecked());
        assertEquals(View.VISIBLE, cover.getVisibility());
        click(R.id.niconico_sdk_prefix_livemenuview_camera_toggle);
        assertFalse(menu.cameraToggle.isChecked());
        assertEquals(1, unity.getPublishWrapper().getCameraMode());
        assertEquals("The camera cannot be used in this broadcast.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Stopped here by hand, because the @After method runs only once, after the whole test;
        // this lets the second start begin with a front camera.
        stopPublishing();
        start("", true);
        unity.getPublishWrapper().setCameraMode(1);
        show();
        idle();
        // With a front camera, mode 1 turns the toggle on and removes the cover over the preview.
        assertTrue(menu.cameraToggle.isChecked());
        assertEquals(View.GONE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_off).getVisibility());
    }

    @Test
    public void showPublishMenuShowsTheChildViewWhoseControlsReachUnity() throws Exception {
        start("", false);
        show();
        assertEquals(1, count("NicoNicoWillShowChildView"));
        assertEquals(1, count("NicoNicoDidShowChildView"));
        click(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle);
        assertEquals(1, count("NicoNicoDidStartPublishing"));
        click(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle);
        assertEquals(1, count("NicoNicoDidPausePublishing"));
        click(R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle);
        assertEquals(1, count("NicoNicoDidResumePublishing"));
    }

    // ---- rules and error paths ----

    @Test
    public void theLayoutFollowsTheOrientationAndTheScreenWidth() throws Exception {
        // Landscape on the default width gives the compact landscape layout, where one toggle
        // switches between comment columns.
        RuntimeEnvironment.setQualifiers("+land");
        start("", false);
        show();
        assertTrue(menu instanceof LandscapeLiveMenuView);
        assertTrue(menu.isCompactLayout());
        // a narrow screen switches the comment columns with a toggle
        assertEquals(View.VISIBLE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_change).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_number).getVisibility());

        // A screen at least 600dp wide shows the time column itself, so the column toggle is
        // hidden.
        RuntimeEnvironment.setQualifiers("sw600dp-port");
        start("", false);
        show();
        assertTrue(menu instanceof PortraitLiveMenuView);
        assertEquals(View.GONE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_change).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_list_time).getVisibility());
    }

    /** Each control lies wholly on the screen and apart from the others; an image button shows an image. */
    private void assertWholeAndApart(int... ids) {
        // Each rectangle is checked against every rectangle placed before it, so n controls give
        // n(n-1)/2 checks, for example 36 for the nine controls below.
        List<Rect> placed = new ArrayList<Rect>();
        for (int id : ids) {
            View control = menu.findViewById(id);
            String name = control.getResources().getResourceEntryName(id);
            Rect rect = new Rect();
            assertTrue(name, control.getGlobalVisibleRect(rect));
            // A visible rectangle the same size as the view means no part of the control is
            // clipped off the screen.
            assertEquals(name, control.getWidth() + "x" + control.getHeight(), rect.width() + "x" + rect.height());
            for (Rect other : placed) {
                assertFalse(name, Rect.intersects(rect, other));
            }
            placed.add(rect);
            // Only image buttons are checked here; other controls pass this line.
            assertTrue(name, !(control instanceof ImageButton) || ((ImageButton) control).getDrawable() != null);
        }
    }

    @Test
    public void onANarrowScreenEveryControlLiesWhollyOnItUnderNoOther() throws Exception {
        // Two narrow screens, 320x470dp in portrait and the same size turned to landscape, each
        // get one pass.
        for (String screen : new String[] {"w320dp-h470dp-port", "w470dp-h320dp-land"}) {
            RuntimeEnvironment.setQualifiers(screen);
            start("", true);
            show();
            idle();
            assertWholeAndApart(R.id.niconico_sdk_prefix_livemenuview_program_id,
                    R.id.niconico_sdk_prefix_livemenuview_play_and_pause_toggle, R.id.niconico_sdk_prefix_livemenuview_close_button,
                    R.id.niconico_sdk_prefix_livemenuview_camera_toggle, R.id.niconico_sdk_prefix_livemenuview_mic_toggle,
                    R.id.niconico_sdk_prefix_livemenuview_comment_toggle, R.id.niconico_sdk_prefix_livemenuview_comment_list_button,
                    R.id.niconico_sdk_prefix_mic_gain_seekbar, R.id.niconico_sdk_prefix_publish_bitrate_seekbar);
            click(R.id.niconico_sdk_prefix_livemenuview_comment_list_button);
            assertWholeAndApart(R.id.niconico_sdk_prefix_livemenuview_comment_back, R.id.niconico_sdk_prefix_livemenuview_comment_change);
            // Ends the broadcast before the next pass calls start again.
            stopPublishing();
        }
    }

    @Test
    public void featuresTheGameLeftOutAreNotOffered() throws Exception {
        // The features JSON turns off camera and comment, so their boxes are gone; the box left in
        // the row gets weight 2.0.
        start("{\"camera\":false,\"comment\":false}", true);
        show();
        assertEquals(View.GONE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_toggle_box).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_preview_box).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_comment_toggle_box).getVisibility());
        View box = menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_preview_and_pause_close_box);
        assertEquals(2.0f, ((android.widget.LinearLayout.LayoutParams) box.getLayoutParams()).weight, 0f);
    }

    @Test
    public void aCancelledStopKeepsBroadcastingAndTheBackKeyClosesTheMenu() throws Exception {
        start("", false);
        unity.getPublishWrapper().startPublishing();
        show();
        // Uses tap, not click, so the close button gets a touch through the window's input stages.
        tap(R.id.niconico_sdk_prefix_livemenuview_close_button);
        // The negative button cancels the stop, so publishing and the menu both stay up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(unity.getPublishWrapper().isPublishing());
        assertTrue(unity.isChildViewVisible());

        // Back closes only the menu: the activity keeps running, and the broadcast goes on.
        pressBack(menu);
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(unity.isChildViewVisible());
        assertEquals(1, count("NicoNicoWillHideChildView"));
        assertEquals(1, count("NicoNicoDidHideChildView"));
        assertTrue(unity.getPublishWrapper().isPublishing());
    }

    @Test
    public void aGameSurfaceTooSmallForThePreviewLeavesTheCameraCovered() throws Exception {
        start("", true);
        ViewGroup player = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Shrinks the first child of the player view to 10x10 pixels; with the camera on, the
        // cover stays visible.
        player.getChildAt(0).setLayoutParams(new android.widget.FrameLayout.LayoutParams(10, 10));
        unity.getPublishWrapper().setCameraMode(1);
        show();
        idle();
        assertTrue(menu.cameraToggle.isChecked());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.niconico_sdk_prefix_livemenuview_camera_off).getVisibility());
    }

    @Test
    public void qualityStepsOutsideTheTableAreTheBestVideo() {
        // Step 4 maps to BEST_AUDIO; steps such as 5 and -1 both fall back to BEST_VIDEO.
        assertEquals(GpuNameReporter.QualityMode.BEST_AUDIO, LiveMenu.qualityModeAt(4));
        assertEquals(GpuNameReporter.QualityMode.BEST_VIDEO, LiveMenu.qualityModeAt(5));
        assertEquals(GpuNameReporter.QualityMode.BEST_VIDEO, LiveMenu.qualityModeAt(-1));
    }
}
