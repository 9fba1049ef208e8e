/*
 * Drives the sign-in popup end to end on Robolectric against the local NicoWebApiServer that the
 * base class provides along with the session and user. The flow opens either directly through
 * LoginFlowView in a PopupContainer or through UnityWrapper.authenticate(), and then moves through
 * its screens. Tests follow the ViewAnimator's current screen, the latest dialog, the server's
 * accounts, tokens and action logs, and the messages sent to Unity. View animations do not run
 * here, so the helpers play each screen's start and end hooks and advance the main looper's clock.
 */
package jp.solveren.android.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.NicoNico;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.bindings.unity.UnityWrapper;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.stub.NicoWebApiServer;
import jp.solveren.android.sdk.ui.account.profile.ProfileEditView;
import jp.solveren.android.sdk.ui.container.PopupContainer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in flow in its popup: login, the OAuth page, account creation and profile, help and about. */
public class LoginFlowTest extends SdkTestBase {
    /**
     * Each test builds its own activity and popup, so these fields hold only the current test's
     * flow.
     */
    private VsBomberActivity activity;
    private LoginFlowView flow;
    private PopupContainer popup;
    /**
     * Set only by the popup's dismiss listener; waitClosed() polls it.
     */
    private boolean closed;

    /**
     * Registers the base-class user under both a mail address and a phone number, so the same
     * password signs in with either one; the Unity test signs in with the phone number.
     */
    @Before
    public void launch() {
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        server.addAccount(user, "taro@example.com", "09012345678", "pass-1");
        // Clears the access token so every test starts signed out.
        session.getSession().setAccessToken(null);
    }

    /** Shows the flow as NicoNico does and plays the login screen's opening. */
    private void openFlow() throws Exception {
        flow = new LoginFlowView(activity, session);
        popup = new PopupContainer(activity, new Handler(Looper.getMainLooper()), flow);
        // The listener is registered before show(), so a close at any point sets closed.
        flow.setDismissListener(new PopupContainer.PopupShowCallback() {
            @Override
            public void onClose() {
                closed = true;
            }
        });
        popup.show();
        // Played after show(), so the login screen is already attached when its start and end
        // hooks run.
        transition(flow.loginView);
    }

    /** Opens the flow and waits for the login screen's live-support check. */
    private void showFlow() throws Exception {
        openFlow();
        // idleUntil keeps evaluating check() until it returns true.
        idleUntil(() -> flow.loginView.check());
    }

    /** Robolectric runs no view animation: the start and end of a screen's transition are played here. */
    static void transition(View screen) throws Exception {
        // Start must come before end. getDeclaredMethod on View reaches the protected hooks, and
        // invoke still dispatches to any override in the screen's own class.
        for (String name : new String[] {"onAnimationStart", "onAnimationEnd"}) {
            Method method = View.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(screen);
        }
    }

    /** The flow's close transition takes its time on the clock. */
    private void waitClosed() throws Exception {
        idleUntil(() -> {
            // Each poll moves the main looper's clock 100 ms, so delayed messages of the close
            // transition eventually run and fire the dismiss listener.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return closed;
        });
    }

    /**
     * The click runs without idling the looper. A check made on the device shows its dialog before
     * this returns, while a server round trip needs idleUntil.
     */
    private void login(String mailTel, String password) {
        flow.loginView.emailField.setText(mailTel);
        flow.loginView.passwordField.setText(password);
        flow.loginView.findViewById(R.id.niconico_sdk_prefix_loginview_login_button).performClick();
    }

    /** Plays the OAuth page: fetches it with the web view's cookies and hands its redirect to the web view's client. */
    private static String authorize(WebView webView) throws Exception {
        // The last URL the web view loaded is the OAuth page that the flow opened after login.
        String page = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        // Redirects are not followed, so the 302 response and its Location header stay visible to
        // the test.
        connection.setInstanceFollowRedirects(false);
        // The request carries the cookies that the web view's CookieManager holds for that URL, so
        // the server sees the same session the sign-in set up.
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page));
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        // The client must claim the redirect by returning true; this call is what hands the
        // redirect to the flow.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        return location;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    /**
     * Idling after the click lets work that the click posts to the main looper run before the test
     * asserts.
     */
    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Accepts the latest dialog with its positive button, then lets what that posts run.
     */
    private void ok() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInLeadsThroughTheOAuthPageAndClosesSignedIn() throws Exception {
        showFlow();
        login("taro@example.com", "pass-1");
        // The OAuth screen appears only after the login request returns, so the test waits for it.
        idleUntil(() -> flow.viewAnimator.getCurrentView() == flow.oauthView);
        // the sign-in page loads no plain-http part
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, flow.oauthView.webView.getSettings().getMixedContentMode());
        authorize(flow.oauthView.webView);
        waitClosed();
        assertEquals("taro", session.getSession().getUser().getNickname());
        // The stored access token must map, in the server's token table, to the same user id as
        // the base-class user.
        assertEquals(user.id, server.tokens.get(session.getSession().getAccessToken().getAccessToken()).userId);
        // Exactly three actions are logged, in order: the login screen shown, the login, and the
        // OAuth step.
        assertEquals("[LOGIN_VIEW, LOGIN, OAUTH]", types());
    }

    /**
     * Joins the server's logged action types in order inside brackets. Two logs, LOGIN_VIEW and
     * LOGIN, give "[LOGIN_VIEW, LOGIN]"; no logs give "[]".
     */
    private String types() throws Exception {
        StringBuilder types = new StringBuilder();
        for (org.json.JSONObject log : server.actionLogs) {
            types.append(types.length() == 0 ? "" : ", ").append(log.getString("type"));
        }
        return "[" + types + "]";
    }

    @Test
    public void createAccountThenProfileThenOAuth() throws Exception {
        showFlow();
        click(flow.loginView, R.id.niconico_sdk_prefix_loginview_create_niconico_account_button);
        // Moving to account creation happens on the click alone, with no server round trip.
        assertSame(flow.accountCreateView, flow.viewAnimator.getCurrentView());
        ((EditText) flow.accountCreateView.findViewById(R.id.niconico_sdk_prefix_accountcreateview_email_form)).setText("hanako@example.com");
        ((EditText) flow.accountCreateView.findViewById(R.id.niconico_sdk_prefix_accountcreateview_nickname_form)).setText("hanako");
        click(flow.accountCreateView, R.id.niconico_sdk_prefix_accountcreateview_create_account_button);
        // The profile screen is created only after the server accepts the mail and nickname, so
        // its arrival is polled.
        idleUntil(() -> flow.viewAnimator.getCurrentView() instanceof ProfileEditView);
        ProfileEditView profile = (ProfileEditView) flow.viewAnimator.getCurrentView();
        // The mail entered on the previous screen is carried over to the profile screen.
        assertEquals("hanako@example.com", ((TextView) profile.findViewById(R.id.niconico_sdk_prefix_accountcreateprofileview_mail_address)).getText().toString());

        // With nothing chosen yet, the first complaint is about sex.
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_register_profile_button);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_account_create_error_invalid_sex), message(latestDialog()));
        ok();
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_sex_female);
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: month 2 is March, so the field reads 2001/03/09 and
        // the server later stores 2001-03-09.
        picker.updateDate(2001, 2, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001/03/09", ((TextView) profile.findViewById(R.id.niconico_sdk_prefix_accountcreateview_date_of_birth)).getText().toString());
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_prefecture);
        // Whichever item this index is, the prefecture field must then read "Tokyo", and the
        // server must store TOKYO.
        shadowOf(latestDialog()).clickOnItem(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo", ((TextView) profile.findViewById(R.id.niconico_sdk_prefix_accountcreateview_prefecture)).getText().toString());
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_register_profile_button);

        // After the profile is registered, the flow moves on to a PostLoginOAuthView rather than
        // to flow.oauthView.
        idleUntil(() -> flow.viewAnimator.getCurrentView() instanceof PostLoginOAuthView);
        NicoWebApiServer.Account account = server.accounts.get("hanako@example.com");
        // The stored profile must match this JSON exactly, keys in this order, with the country
        // defaulting to JP.
        assertEquals("{\"sex\":\"FEMALE\",\"birthday\":\"2001-03-09\",\"country\":\"JP\",\"prefecture\":\"TOKYO\"}", account.profile.toString());
        authorize(((PostLoginOAuthView) flow.viewAnimator.getCurrentView()).webView);
        waitClosed();
        // The signed-in user is the account just created, not the one registered in launch().
        assertEquals(account.user.id, session.getSession().getUser().getId());
    }

    @Test
    public void helpAndAboutNiconicoOpenTheirPagesAndTheBackKeyClosesTheFlow() throws Exception {
        showFlow();
        // only a web page offers the header's reload
        assertEquals(View.GONE, flow.loginView.findViewById(R.id.niconico_sdk_prefix_common_header_reload_button).getVisibility());
        click(flow.loginView, R.id.niconico_sdk_prefix_loginview_help_box);
        assertSame(flow.supportView, flow.viewAnimator.getCurrentView());
        assertEquals(View.VISIBLE, flow.supportView.findViewById(R.id.niconico_sdk_prefix_common_header_reload_button).getVisibility());
        // the help page has no history of its own: the back key closes the sign-in flow
        pressBack(flow.supportView);
        waitClosed();
        // A closed flow also leaves its popup no longer showing.
        assertFalse(popup.isShowing());
        // showFlow() builds a new LoginFlowView and PopupContainer, so the flow is opened a second
        // time.
        showFlow();
        click(flow.loginView, R.id.niconico_sdk_prefix_loginview_for_niconico_box);
        assertSame(flow.aboutView, flow.viewAnimator.getCurrentView());
        // The license screen is reached from the about screen, not from the login screen.
        click(flow.aboutView, R.id.niconico_sdk_prefix_aboutniconicoview_license_box);
        assertSame(flow.licenseView, flow.viewAnimator.getCurrentView());
    }

    private UnityWrapper initUnity() {
        UnityWrapper unity = UnityWrapper.getSharedInstance();
        // Initialises the SDK through the Unity binding with the app id that the server knows as
        // app-1.
        unity.initNicoNicoSdk(activity, "app-1", "secret-1", NicoNico.ConfigurationMode.Release, "{}", "5.6", 1280, 720, 0, 0);
        // Replaces the base-class session with the one the SDK set up during init, taken from
        // GpuNameReporter's shared instance.
        session = GpuNameReporter.getInstance().getSession();
        return unity;
    }

    /** Unity's authenticate(); the popup's opening is played as drawing would. */
    private ViewAnimator authenticate(UnityWrapper unity) {
        // Messages are cleared under the list's own lock. This makes each authenticate() call's
        // messages start at index 0, which the loop in the back-key test relies on.
        synchronized (UnityPlayer.messages) {
            UnityPlayer.messages.clear();
        }
        unity.authenticate();
        // The popup's content view is the flow's ViewAnimator.
        ViewAnimator animator = (ViewAnimator) shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        Animation open = animator.getInAnimation();
        // The first call at the current time starts the in-animation; the second, one duration
        // later, takes it to its end.
        open.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        open.getTransformation(SystemClock.uptimeMillis() + open.getDuration(), new Transformation());
        shadowOf(Looper.getMainLooper()).idle();
        return animator;
    }

    @Test
    public void unityAuthenticateShowsTheFlowSignsInAndOut() throws Exception {
        UnityWrapper unity = initUnity();
        final ViewAnimator animator = authenticate(unity);
        // The first child of the animator is the login screen.
        final LoginView loginView = (LoginView) animator.getChildAt(0);
        transition(loginView);
        idleUntil(() -> loginView.check());
        Field player = UnityWrapper.class.getDeclaredField("unityPlayer");
        player.setAccessible(true);
        // The Unity player stays paused while the flow is showing; the wrapper's private player
        // field is read by reflection.
        assertTrue(((UnityPlayer) player.get(unity)).paused);

        loginView.emailField.setText("09012345678");
        loginView.passwordField.setText("pass-1");
        click(loginView, R.id.niconico_sdk_prefix_loginview_login_button);
        idleUntil(() -> animator.getCurrentView() instanceof PostLoginOAuthView);
        authorize(((PostLoginOAuthView) animator.getCurrentView()).webView);
        // The hide transition runs on the looper's clock, so the clock is moved 100 ms a poll
        // until Unity has been told the view is hidden.
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return unityMethods().contains("NicoNicoDidHideView");
        });
        assertEquals("[NicoNicoWillShowView, NicoNicoDidShowView, NicoNicoWillHideView, NicoNicoDidFinishAuthenticate, NicoNicoDidHideView]",
                unityMethods().toString());
        // Index 3 is NicoNicoDidFinishAuthenticate in the list just asserted. Its element 2 must
        // name the signed-in user and equal what getCurrentUser() returns.
        assertTrue(UnityPlayer.messages.get(3)[2].contains("taro"));
        assertEquals(UnityPlayer.messages.get(3)[2], unity.getCurrentUser());
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        // After destroySession() there is no current user.
        unity.destroySession();
        assertNull(unity.getCurrentUser());
    }

    @Test
    public void theBackKeyOrATouchOutsideEndsUnitysSignInWithNobody() throws Exception {
        UnityWrapper unity = initUnity();
        // The Unity player is the first child of the activity's content view.
        UnityPlayer player = (UnityPlayer) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // The same authenticate call runs twice on one wrapper: first closed by the back key, then
        // by a touch outside.
        for (boolean touchOutside : new boolean[] {false, true}) {
            ViewAnimator animator = authenticate(unity);
            assertTrue(player.paused);
            if (touchOutside) {
                // the window manager's report of a touch outside the popup, which then dismisses itself
                MotionEvent outside = MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0);
                // Marked as coming from a touchscreen, so it is dispatched as a touch event.
                outside.setSource(InputDevice.SOURCE_TOUCHSCREEN);
                animator.getViewRootImpl().dispatchInputEvent(outside);
            } else {
                pressBack(animator);
            }
            idleUntil(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return unityMethods().contains("NicoNicoDidHideView");
            });
            assertEquals("[NicoNicoWillShowView, NicoNicoDidShowView, NicoNicoWillHideView, NicoNicoDidFinishAuthenticate, NicoNicoDidHideView]",
                    unityMethods().toString());
            // An empty string in NicoNicoDidFinishAuthenticate means the sign-in ended with no
            // user.
            assertEquals("", UnityPlayer.messages.get(3)[2]);
            // Unity is resumed once the popup hides.
            assertFalse(player.paused);
            assertFalse(unity.isViewVisible());
            assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
        }
    }

    @Test
    public void emptyOrWrongCredentialsGiveTheirDialogs() throws Exception {
        showFlow();
        // An empty password is refused without a request: the dialog is already there and only
        // LOGIN_VIEW is logged.
        login("taro@example.com", "");
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_loginview_invalid_credential_error), message(latestDialog()));
        ok();
        assertEquals("[LOGIN_VIEW]", types());

        // A wrong password does reach the server, which logs LOGIN, so the dialog is waited for.
        login("taro@example.com", "wrong");
        idleUntil(() -> latestDialog().isShowing());
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_loginview_invalid_credential_error), message(latestDialog()));
        assertEquals("[LOGIN_VIEW, LOGIN]", types());
        ok();
        // After the error the login screen stays current and its check still passes.
        assertTrue(flow.loginView.check());
        assertSame(flow.loginView, flow.viewAnimator.getCurrentView());
    }

    @Test
    public void outdatedAppIsAskedToUpdateAndUnsupportedDeviceClosesTheFlow() throws Exception {
        // Marks the app outdated on the server before the flow opens.
        server.apps.get("app-1").outdated = true;
        // openFlow() rather than showFlow(), because the test waits for a dialog instead of a
        // passing check.
        openFlow();
        flow.loginView.emailField.setText("taro@example.com");
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_error_update_required), message(latestDialog()));
        ok();
        // After the update dialog is accepted, the mail field is empty again.
        assertEquals("", flow.loginView.emailField.getText().toString());

        // Reset so that getLatestDialog() stays null until this part's own dialog appears.
        ShadowDialog.reset();
        // The server refuses GPUs in unsupportedGpus, so reporting this name and listing it makes
        // the device unsupported.
        GpuNameReporter.report("Old GPU");
        server.unsupportedGpus.add("Old GPU");
        openFlow();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_live_support_validation_error), message(latestDialog()));
        ok();
        // Accepting the unsupported-device dialog closes the whole flow.
        waitClosed();
        // Undoes the report above so the shared reporter carries no GPU name into other tests.
        GpuNameReporter.report(null);
    }

    @Test
    public void oauthCancelAsksFirstAndABadCodeGivesAnError() throws Exception {
        showFlow();
        login("taro@example.com", "pass-1");
        idleUntil(() -> flow.viewAnimator.getCurrentView() == flow.oauthView);
        // Leaving the OAuth page asks for confirmation before doing anything.
        click(flow.oauthView, R.id.niconico_sdk_prefix_common_header_back_button);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_accountcreateview_account_auth_notice), message(latestDialog()));
        // The negative answer keeps the OAuth page current; the positive answer below goes back to
        // login.
        latestDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(flow.oauthView, flow.viewAnimator.getCurrentView());
        click(flow.oauthView, R.id.niconico_sdk_prefix_common_header_back_button);
        ok();
        assertSame(flow.loginView, flow.viewAnimator.getCurrentView());

        // a redirect without a code is only stopped; a code the server does not know gives its error
        WebView webView = flow.oauthView.webView;
        // Redirects are built on the environment's redirect URI, which is the address the web view
        // client claims.
        String redirect = session.getEnvironment().getRedirectUri();
        ShadowDialog.reset();
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect + "?error=denied"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        // The client claims a redirect whose code the server does not know. An error dialog
        // follows, no token is stored, and the flow stays open.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect + "?code=unknown"));
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNull(session.getSession().getAccessToken());
        assertFalse(closed);
    }

    @Test
    public void accountCreationChecksMailAndNicknameAndTheServerRefusesAKnownMail() throws Exception {
        showFlow();
        click(flow.loginView, R.id.niconico_sdk_prefix_loginview_create_niconico_account_button);
        EditText mail = (EditText) flow.accountCreateView.findViewById(R.id.niconico_sdk_prefix_accountcreateview_email_form);
        EditText nickname = (EditText) flow.accountCreateView.findViewById(R.id.niconico_sdk_prefix_accountcreateview_nickname_form);
        // Checked on the device: a mail without an at sign is refused before the nickname is
        // looked at.
        mail.setText("no-at-sign");
        nickname.setText("jiro");
        click(flow.accountCreateView, R.id.niconico_sdk_prefix_accountcreateview_create_account_button);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_account_create_error_invalid_mail), message(latestDialog()));
        ok();
        mail.setText("jiro@example.com");
        // A nickname of only a space counts as missing.
        nickname.setText(" ");
        click(flow.accountCreateView, R.id.niconico_sdk_prefix_accountcreateview_create_account_button);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_account_create_error_invalid_nickname), message(latestDialog()));
        ok();
        // This mail is registered in launch(), so the server, not the device, refuses it.
        mail.setText("taro@example.com");
        nickname.setText("jiro");
        // Reset so that the wait below stops only at the server's dialog, not at the earlier ones.
        ShadowDialog.reset();
        click(flow.accountCreateView, R.id.niconico_sdk_prefix_accountcreateview_create_account_button);
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_account_create_error_already_registered), message(latestDialog()));
        ok();

        // Cancel goes back to the login screen with no confirmation.
        click(flow.accountCreateView, R.id.niconico_sdk_prefix_accountcreateview_cancel_button);
        assertSame(flow.loginView, flow.viewAnimator.getCurrentView());
        click(flow.loginView, R.id.niconico_sdk_prefix_loginview_create_niconico_account_button);
        // The terms-of-service button opens the rules screen.
        click(flow.accountCreateView, R.id.niconico_sdk_prefix_accountcreateview_terms_of_service_button);
        assertSame(flow.accountRulesView, flow.viewAnimator.getCurrentView());
    }

    @Test
    public void profileAsksForTheFirstMissingFieldAndPrefectureOnlyInJapan() throws Exception {
        final List<String> events = new ArrayList<String>();
        // Built on its own, with mail, password and user session passed in, so the test can record
        // what it hands its listener.
        ProfileEditView profile = new ProfileEditView(activity, session, "jiro@example.com", "pw", "session-1");
        profile.setSdkAccountCreateProfileViewListener(new ProfileEditView.Listener() {
            public void onRetry() { events.add("retry"); }
            public void onProfileSubmit(String userSession, UserProfile submitted) {
                try {
                    // Records the user session and the submitted profile's JSON; onRetry records
                    // "retry".
                    events.add(userSession + " " + submitted.toJson());
                } catch (org.json.JSONException exception) {
                    throw new AssertionError(exception);
                }
            }
        });
        // With sex set, the first field reported missing is the birthday.
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_sex_male);
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_register_profile_button);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_account_create_error_invalid_birthday), message(latestDialog()));
        ok();
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_date_of_birth);
        // button1 is the date picker's positive button. Accepting the default date sets the
        // birthday, which is 1990-01-01 according to the submit assertion below.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_register_profile_button);
        // In the default country a missing prefecture blocks the submit.
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_account_create_error_invalid_prefecture), message(latestDialog()));
        ok();

        click(profile, R.id.niconico_sdk_prefix_accountcreateview_country);
        // The country list follows Country's declaration order, so clicking the enum's ordinal
        // selects that country.
        shadowOf(latestDialog()).clickOnItem(UserProfile.Country.TAIWAN.ordinal());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, profile.findViewById(R.id.niconico_sdk_prefix_accountcreateview_prefecture).getVisibility());
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_register_profile_button);
        // The listener gets the user session from the constructor, and outside Japan the profile
        // has no prefecture key.
        assertEquals("[session-1 {\"sex\":\"MALE\",\"birthday\":\"1990-01-01\",\"country\":\"TW\"}]", events.toString());

        click(profile, R.id.niconico_sdk_prefix_accountcreateview_cancel_button);
        // Cancelling the profile asks with the same notice used for leaving the OAuth page;
        // accepting it calls onRetry.
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_accountcreateview_account_auth_notice), message(latestDialog()));
        ok();
        assertEquals("retry", events.get(1));
    }
}
