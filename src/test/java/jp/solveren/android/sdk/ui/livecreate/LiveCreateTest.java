package jp.solveren.android.sdk.ui.livecreate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.unity3d.player.UnityPlayer;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.bindings.unity.UnityWrapper;
import jp.solveren.android.sdk.core.api.user.AccountType;
import jp.solveren.android.sdk.model.api.user.User;
import jp.solveren.android.sdk.infrastructure.stream.LiveStreamUploader;
import jp.solveren.android.sdk.internal.api.auth.AccessToken;
import jp.solveren.android.sdk.stub.NicoWebApiServer;
import jp.solveren.android.sdk.ui.login.LoginView;
import jp.solveren.android.sdk.ui.walkthrough.WalkThroughView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

/** The live-create flow as Unity opens it (showPublishView), on the game's activity with the web API stand-in. */
public class LiveCreateTest extends SdkTestBase {
    private static final String GAME = "{\"title\":\"VS Bomber match\",\"description\":\"Four players\",\"uneditableTags\":[\"VS Bomber\",\" \"]}";
    private VsBomberActivity activity;
    private UnityWrapper unity;
    private LiveCreateView flow;
    private LiveCreateFormView form;

    @Before
    public void initSdk() {
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        // a device with a front camera
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, true);
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        unity = UnityWrapper.getSharedInstance();
        unity.initNicoNicoSdk(activity, "app-1", "secret-1", NicoNico.ConfigurationMode.Release, "{}", "5.6", 1280, 720, 0, 0);
        session = GpuNameReporter.getInstance().getSession();
        // the sign-in flow's part: the session holds the user's token
        session.getSession().setAccessToken(new AccessToken(token.accessToken, token.refreshToken));
        session.getSession().setUser(new User(user.id, "taro", AccountType.REGULAR));
        GpuNameReporter.getInstance().setLoggedIn(true);
    }

    /** The screens of the popup shown last. */
    private ViewAnimator screens() {
        return (ViewAnimator) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Shows the flow as Unity does, plays the popup's opening as drawing would and confirms the
     * walkthrough when it is shown; the flow is found from its form.
     */
    private void show() {
        assertTrue(unity.showPublishView(GAME));
        ViewAnimator screens = screens();
        Animation opening = screens.getInAnimation();
        opening.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        opening.getTransformation(SystemClock.uptimeMillis() + opening.getDuration(), new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        if (screens.getCurrentView() instanceof WalkThroughView) {
            screens.getCurrentView().findViewById(R.id.niconico_sdk_prefix_walkthroughview_start_button).performClick();
        }
        form = (LiveCreateFormView) screens.getCurrentView();
        flow = ((LiveCreateViewListener) form.listener).liveCreate;
    }

    /** Opens the flow and its form. */
    private void open() throws Exception {
        show();
        enter();
    }

    /** Robolectric draws nothing, so the form's entrance animation is started here as drawing would. */
    private void enter() throws Exception {
        form.onAnimationStart();
        form.onAnimationEnd();
        idleUntil(() -> form.loadingView.getVisibility() == View.GONE);
    }

    private <T extends View> T view(int id) {
        return flow.viewAnimator.getCurrentView().findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private AlertDialog dialogAfter(Runnable action) throws Exception {
        final Object before = ShadowAlertDialog.getLatestDialog();
        action.run();
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != before);
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The dialog's message; the dialog is closed. */
    private static String message(AlertDialog dialog) {
        String message = text(dialog.findViewById(android.R.id.message));
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((android.view.ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    private static String unityMessage(String method) {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                if (message[1].equals(method)) {
                    return message[2];
                }
            }
        }
        return null;
    }

    private void create() {
        this.<Button>view(R.id.niconico_sdk_prefix_livecreateview_live_create_button).performClick();
    }

    // ---- one test a job ----------------------------------------------------------------------

    @Test
    public void openShowsTheWalkthroughOnceThenTheFormWithNicknameGameTitleAndANewCommunity() throws Exception {
        open();
        assertEquals("taro", text(view(R.id.nicoandroid_sdk_user_name_view)));
        assertEquals("VS Bomber match", text(view(R.id.livenicoandroid_sdk_create_live_title_edit)));
        assertEquals("Four players", text(view(R.id.niconico_sdk_prefix_livedetailview_description)));
        // the user had no community: one was created in the user's name and selected
        assertEquals(1, server.communities.size());
        NicoWebApiServer.Community community = server.communities.values().iterator().next();
        assertEquals(user.id, community.ownerId);
        assertEquals("taro's community", community.name);
        assertEquals("taro's community", text(view(R.id.niconico_sdk_prefix_live_create_community_name)));
        idleUntil(() -> this.<ImageView>view(R.id.niconico_sdk_prefix_live_create_community_icon).getDrawable() instanceof BitmapDrawable);

        // the walkthrough was confirmed once: the next flow opens on the form
        assertTrue(unity.showPublishView(GAME));
        assertTrue(screens().getCurrentView() instanceof LiveCreateFormView);
    }

    @Test
    public void theFlowShowsOverThePausedGameAndTellsUnityWhenItHides() throws Exception {
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        open();
        assertTrue(unity.isViewVisible());
        assertTrue(player.paused);
        this.<View>view(R.id.niconico_sdk_prefix_livecreateview_close_button).performClick();
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return unityMessage("NicoNicoDidHideView") != null;
        });
        assertEquals("[NicoNicoWillShowView, NicoNicoDidShowView, NicoNicoWillHideView, NicoNicoDidHideView]",
                unityMethods().toString());
        assertFalse(unity.isViewVisible());
        assertFalse(player.paused);
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    @Test
    public void fillingTheFormChecksTextAsTypedOpensDetailAndPicksCommunity() throws Exception {
        server.addCommunity(user.id, "first room");
        server.addCommunity(user.id, "second room");
        open();
        EditText title = view(R.id.livenicoandroid_sdk_create_live_title_edit);
        View titleTooLong = view(R.id.nicoandroid_sdk_create_live_title_length_over_error);
        View titleInvalid = view(R.id.nicoandroid_sdk_create_live_title_invalid_characters_error);
        title.setText(new String(new char[101]).replace('\0', 'a'));
        assertEquals(View.VISIBLE, titleTooLong.getVisibility());
        title.setText("bad\u0007title");
        assertEquals(View.GONE, titleTooLong.getVisibility());
        assertEquals(View.VISIBLE, titleInvalid.getVisibility());
        title.setText("good title");
        assertEquals(View.GONE, titleInvalid.getVisibility());
        EditText description = view(R.id.niconico_sdk_prefix_livedetailview_description);
        description.setText(new String(new char[1001]).replace('\0', 'b'));
        assertEquals(View.VISIBLE, this.<View>view(R.id.nicoandroid_sdk_create_live_description_length_over_error).getVisibility());

        // the detail row opens and closes the detail section
        View detail = view(R.id.live_edit_detail_container);
        assertEquals(View.GONE, detail.getVisibility());
        this.<View>view(R.id.niconico_sdk_prefix_live_create_edit_detail).performClick();
        assertEquals(View.VISIBLE, detail.getVisibility());

        // a community is picked from the list
        assertEquals("first room", text(view(R.id.niconico_sdk_prefix_live_create_community_name)));
        this.<View>view(R.id.niconico_sdk_prefix_live_create_community_select).performClick();
        ListView list = listIn(form.detailView.communityDialog.getWindow().getDecorView());
        assertEquals(2, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("second room", text(view(R.id.niconico_sdk_prefix_live_create_community_name)));
    }

    @Test
    public void withoutAFrontCameraTheFormForbidsTheCameraAndTheBroadcastRecordsTheMicrophone() throws Exception {
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FRONT, false);
        session.getState().getMediaSettings().setCameraEnabled(true);
        open();
        // switching the camera on shows the message and turns it off again
        SdkToggleButton camera = view(R.id.nicoandroid_sdk_create_live_camera_toggle);
        assertFalse(camera.isChecked());
        AlertDialog forbidden = dialogAfter(camera::performClick);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_livecreateview_camera_use_forbidden), message(forbidden));
        assertFalse(camera.isChecked());

        create();
        idleUntil(() -> unityMessage("NicoNicoReadyForPublishing") != null);
        assertFalse(server.programs.values().iterator().next().kaodashi);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                SystemClock.sleep(10);
                return size;
            }
        });
        try {
            assertTrue(unity.getPublishWrapper().startPublishing());
            idleUntil(() -> LiveStreamUploader.lastOpened.getAudioSamples() > 0);
            assertNull(unityMessage("NicoNicoDidFailWithError"));
        } finally {
            unity.getPublishWrapper().stopPublishing();
            ShadowAudioRecord.clearSource();
        }
    }

    /** The shown label that names the toggle (android:labelFor), or null. */
    private static View shownLabelOf(View toggle) {
        ViewGroup row = (ViewGroup) toggle.getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            View label = row.getChildAt(i);
            if (label.getLabelFor() == toggle.getId() && label.isShown()) {
                return label;
            }
        }
        return null;
    }

    @Test
    public void theFormsControlsShowWhatTheyAreAndTheHeaderButtonsLieApart() throws Exception {
        open();
        SdkToggleButton camera = view(R.id.nicoandroid_sdk_create_live_camera_toggle);
        Drawable on = camera.getDrawable();
        camera.performClick();
        assertFalse(camera.isChecked());
        assertNotNull(on);
        assertNotNull(camera.getDrawable());
        assertNotSame(on.getConstantState(), camera.getDrawable().getConstantState());
        assertEquals("Camera", text(shownLabelOf(camera)));
        assertEquals("Twitter", text(shownLabelOf(view(R.id.live_create_view_twitter))));
        // the form offers no Facebook toggle, nor its name
        assertNull(shownLabelOf(view(R.id.live_create_view_facebook)));
        assertFalse(text(view(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch)).isEmpty());
        assertFalse(text(view(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch)).isEmpty());

        Rect close = new Rect();
        Rect start = new Rect();
        assertTrue(view(R.id.niconico_sdk_prefix_livecreateview_close_button).getGlobalVisibleRect(close));
        assertTrue(view(R.id.niconico_sdk_prefix_livecreateview_header_create_button).getGlobalVisibleRect(start));
        assertFalse(Rect.intersects(close, start));
    }

    @Test
    public void createMakesTheProgramWithTheFormAndLockedTagsAndUnityGetsItReady() throws Exception {
        assertFalse(unity.showPublishView("{\"title\":\"no description\"}"));
        open();
        this.<Switch>view(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch).setChecked(true);
        this.<Switch>view(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch).setChecked(false);
        this.<SdkToggleButton>view(R.id.nicoandroid_sdk_create_live_mic_toggle).performClick();
        create();
        idleUntil(() -> unityMessage("NicoNicoReadyForPublishing") != null);
        // the camera and mic toggles are the session's media settings, and the action log says so
        assertFalse(session.getState().getMediaSettings().isMicEnabled());
        assertEquals("CAMERA_ONLY", server.actionLogs.get(server.actionLogs.size() - 1).getString("deviceUsage"));
        assertEquals(1, server.programs.size());
        NicoWebApiServer.Program program = server.programs.values().iterator().next();
        assertEquals("VS Bomber match", program.title);
        assertEquals("Four players", program.description);
        assertEquals("[community_member]", program.permittedAudiences.toString());
        assertFalse(program.timeshiftEnabled);
        assertEquals("app-1", program.clientId);
        assertEquals(1, program.tags.size());
        assertEquals("locked VS_Bomber", program.tags.get(0)[0] + " " + program.tags.get(0)[1]);
        assertTrue(unityMessage("NicoNicoReadyForPublishing").contains(program.id));
        assertEquals(program.id, session.getSession().getLiveId());
        // the flow closes
        assertNotNull(unity.getPublishWrapper());
        assertTrue(flow.viewAnimator.getChildCount() > 0 && !(flow.viewAnimator.getCurrentView() instanceof LiveCreateFormView));
    }

    @Test
    public void resumeLocksTheFormOfTheProgramOnAirAndHandsItOn() throws Exception {
        NicoWebApiServer.Program onAir = addProgram("already on air");
        onAir.clientId = "app-1";
        onAir.description = "running";
        open();
        EditText title = view(R.id.livenicoandroid_sdk_create_live_title_edit);
        assertEquals("already on air", text(title));
        assertFalse(title.isEnabled());
        assertFalse(this.<View>view(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch).isEnabled());
        assertTrue(this.<Switch>view(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch).isChecked());
        Button button = view(R.id.niconico_sdk_prefix_livecreateview_live_create_button);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_livecreateview_live_resume), text(button));
        button.performClick();
        idleUntil(() -> unityMessage("NicoNicoReadyForPublishing") != null);
        assertTrue(unityMessage("NicoNicoReadyForPublishing").contains(onAir.id));
        assertEquals(1, server.programs.size());
    }

    /** Plays the Twitter page's part: fetches the page the WebView was sent to and follows its approve link. */
    private void signInToTwitter() throws Exception {
        SdkToggleButton twitter = view(R.id.live_create_view_twitter);
        twitter.performClick();
        idleUntil(() -> flow.viewAnimator.getCurrentView() == flow.twitterOAuthView);
        WebView webView = flow.twitterOAuthView.webView;
        String page;
        try (InputStream in = new URL(shadowOf(webView).getLastLoadedUrl()).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher link = Pattern.compile("href=\"([^\"]*)\"").matcher(page);
        assertTrue(link.find());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, link.group(1)));
        idleUntil(() -> flow.viewAnimator.getCurrentView() == form);
        enter();
    }

    @Test
    public void twitterSignInSavesTheTokenAndCreatingTweetsTheProgram() throws Exception {
        open();
        signInToTwitter();
        assertNotNull(session.getAccount().getTwitterTokenStore().load());
        assertTrue(server.twitterAccessTokens.containsKey(session.getAccount().getTwitterTokenStore().load().getToken()));
        assertTrue(this.<SdkToggleButton>view(R.id.live_create_view_twitter).isChecked());
        create();
        idleUntil(() -> server.tweets.size() == 1);
        String liveId = server.programs.keySet().iterator().next();
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_sns_share_text_prefix) + " VS Bomber match http://nico.ms/" + liveId,
                server.tweets.get(0));
    }

    @Test
    public void accountInfoFromTheFormLogsOutToSignInAndOpensHelpAndAbout() throws Exception {
        open();
        this.<View>view(R.id.niconico_sdk_prefix_user_setting_layout).performClick();
        assertSame(flow.accountInfoView, flow.viewAnimator.getCurrentView());
        this.<View>view(R.id.niconico_sdk_prefix_logoutview_help_box).performClick();
        assertSame(flow.supportView, flow.viewAnimator.getCurrentView());
        // the back key goes back to the form, whatever screen is on top
        pressBack(flow.supportView);
        assertSame(form, flow.viewAnimator.getCurrentView());
        assertEquals(-1, flow.viewAnimator.indexOfChild(flow.accountInfoView));
        this.<View>view(R.id.niconico_sdk_prefix_user_setting_layout).performClick();
        this.<View>view(R.id.niconico_sdk_prefix_logoutview_about_niconico_box).performClick();
        assertSame(flow.aboutView, flow.viewAnimator.getCurrentView());
        pressBack(flow.aboutView);
        this.<View>view(R.id.niconico_sdk_prefix_user_setting_layout).performClick();
        AlertDialog notice = dialogAfter(() -> this.<View>view(R.id.niconico_sdk_prefix_logoutview_logout_button).performClick());
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_accountinfoview_logout_notice),
                text(notice.findViewById(android.R.id.message)));
        assertFalse(session.getState().getAccount().isLoggedIn());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the sign-in screen is pushed and the account screen taken out (Robolectric's ViewAnimator keeps
        // its own displayed index, so the children are checked)
        assertEquals(flow.viewAnimator.getChildCount() - 1, flow.viewAnimator.indexOfChild(flow.loginView));
        assertEquals(-1, flow.viewAnimator.indexOfChild(flow.accountInfoView));
        // the user is gone from the SDK too: Unity's sign-in shows its screen again
        assertNull(unity.getCurrentUser());
        unity.authenticate();
        assertTrue(screens().getCurrentView() instanceof LoginView);
        assertNull(unityMessage("NicoNicoDidFinishAuthenticate"));
    }

    // ---- rules, branches and error paths -----------------------------------------------------

    @Test
    public void notSignedInAsksForSignInAndLeadsToTheSignInScreen() throws Exception {
        GpuNameReporter.getInstance().setLoggedIn(false);
        show();
        AlertDialog needLogin = dialogAfter(() -> form.onAnimationStart());
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_livecreateview_need_login),
                text(needLogin.findViewById(android.R.id.message)));
        needLogin.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(flow.loginView, flow.viewAnimator.getCurrentView());
        assertEquals(0, server.communities.size());
    }

    @Test
    public void closingFromTheHeaderKeepsTheSwitchesForTheNextForm() throws Exception {
        open();
        this.<Switch>view(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch).setChecked(false);
        this.<Switch>view(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch).setChecked(true);
        this.<View>view(R.id.niconico_sdk_prefix_livecreateview_close_button).performClick();
        assertFalse(flow.viewAnimator.getCurrentView() instanceof LiveCreateFormView);
        open();
        assertFalse(this.<Switch>view(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch).isChecked());
        assertTrue(this.<Switch>view(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch).isChecked());
    }

    @Test
    public void serverRefusalsAndInvalidInputGiveTheirDialogs() throws Exception {
        open();
        // an empty title is refused before anything is sent
        this.<EditText>view(R.id.livenicoandroid_sdk_create_live_title_edit).setText("");
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_live_create_error_title_empty),
                message(dialogAfter(this::create)));
        this.<EditText>view(R.id.livenicoandroid_sdk_create_live_title_edit).setText("match");

        // the user was penalised after the form opened: the server refuses the program
        user.penalized = true;
        AlertDialog refused = dialogAfter(this::create);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_live_oauth_error_has_penalty), message(refused));
        assertTrue(server.programs.isEmpty());
        assertEquals(View.GONE, form.loadingView.getVisibility());

        // the selected community is no longer the user's
        user.penalized = false;
        server.communities.clear();
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_live_oauth_error_not_broadcastable_community),
                message(dialogAfter(this::create)));
        assertNull(unityMessage("NicoNicoReadyForPublishing"));
    }

    @Test
    public void aProgramOnAirFromAnotherAppIsNotResumedAndAPenalisedUserGetsItsErrorOnOpen() throws Exception {
        addProgram("from another app").clientId = "app-2";
        show();
        AlertDialog mismatch = dialogAfter(() -> form.onAnimationStart());
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_livecreateview_client_id_mismatch_error), text(mismatch.findViewById(android.R.id.message)));
        mismatch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flow.viewAnimator.getCurrentView() instanceof LiveCreateFormView);

        server.programs.clear();
        user.penalized = true;
        open();
        AlertDialog penalty = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_live_oauth_error_has_penalty), text(penalty.findViewById(android.R.id.message)));
        // its settings button opens the account screen
        penalty.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(flow.accountInfoView, flow.viewAnimator.getCurrentView());
    }

    @Test
    public void turningTwitterOffKeepsTheFormSkipsTheTweetAndStaysOffForTheNextForm() throws Exception {
        open();
        signInToTwitter();
        SdkToggleButton twitter = view(R.id.live_create_view_twitter);
        twitter.performClick();
        assertFalse(twitter.isChecked());
        assertSame(form, flow.viewAnimator.getCurrentView());
        create();
        idleUntil(() -> unityMessage("NicoNicoReadyForPublishing") != null);
        assertTrue(server.tweets.isEmpty());

        open();
        assertFalse(this.<SdkToggleButton>view(R.id.live_create_view_twitter).isChecked());
        this.<SdkToggleButton>view(R.id.live_create_view_twitter).performClick();
        idleUntil(() -> flow.viewAnimator.getCurrentView() == flow.twitterOAuthView);
    }

    @Test
    public void aRevokedTwitterTokenGivesTheTweetErrorButTheProgramIsReady() throws Exception {
        open();
        signInToTwitter();
        server.twitterAccessTokens.clear();
        AlertDialog failed = dialogAfter(this::create);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_livecreateview_twitter_tweet_error), message(failed));
        assertTrue(server.tweets.isEmpty());
        idleUntil(() -> unityMessage("NicoNicoReadyForPublishing") != null);
    }
}
