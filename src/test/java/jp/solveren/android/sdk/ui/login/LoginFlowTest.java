package jp.solveren.android.sdk.ui.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.stub.NicoWebApiServer;
import jp.solveren.android.sdk.ui.account.profile.ProfileEditView;
import jp.solveren.android.sdk.ui.container.PopupContainer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in flow in its popup: login, the OAuth page, account creation and profile, help and about. */
public class LoginFlowTest extends SdkTestBase {
    private VsBomberActivity activity;
    private LoginFlowView flow;
    private PopupContainer popup;
    private boolean closed;

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        server.addAccount(user, "taro@example.com", "09012345678", "pass-1");
        session.getSession().setAccessToken(null);
    }

    /** Shows the flow as NicoNico does and waits for the login screen's live-support check. */
    private void showFlow() throws Exception {
        flow = new LoginFlowView(activity, session);
        popup = new PopupContainer(activity, new Handler(Looper.getMainLooper()), flow);
        flow.setDismissListener(new PopupContainer.PopupShowCallback() {
            @Override
            public void onClose() {
                closed = true;
            }
        });
        popup.show();
        transition(flow.loginView);
        idleUntil(() -> flow.loginView.check());
    }

    /** Robolectric runs no view animation: the start and end of a screen's transition are played here. */
    static void transition(View screen) throws Exception {
        for (String name : new String[] {"onAnimationStart", "onAnimationEnd"}) {
            Method method = View.class.getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(screen);
        }
    }

    /** The flow's close transition takes its time on the clock. */
    private void waitClosed() throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return closed;
        });
    }

    private void login(String mailTel, String password) {
        flow.loginView.emailField.setText(mailTel);
        flow.loginView.passwordField.setText(password);
        flow.loginView.findViewById(R.id.niconico_sdk_prefix_loginview_login_button).performClick();
    }

    /** Plays the OAuth page: fetches it with the web view's cookies and hands its redirect to the web view's client. */
    private static String authorize(WebView webView) throws Exception {
        String page = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection connection = (HttpURLConnection) new URL(page).openConnection();
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(page));
        assertEquals(302, connection.getResponseCode());
        String location = connection.getHeaderField("Location");
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, location));
        return location;
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    private void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void ok() {
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void signInLeadsThroughTheOAuthPageAndClosesSignedIn() throws Exception {
        showFlow();
        login("taro@example.com", "pass-1");
        idleUntil(() -> flow.viewAnimator.getCurrentView() == flow.oauthView);
        authorize(flow.oauthView.webView);
        waitClosed();
        assertEquals("taro", session.getSession().getUser().getNickname());
        assertEquals(user.id, server.tokens.get(session.getSession().getAccessToken().getAccessToken()).userId);
        assertEquals("[LOGIN_VIEW, LOGIN, OAUTH]", types());
    }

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
        assertSame(flow.accountCreateView, flow.viewAnimator.getCurrentView());
        ((EditText) flow.accountCreateView.findViewById(R.id.niconico_sdk_prefix_accountcreateview_email_form)).setText("hanako@example.com");
        ((EditText) flow.accountCreateView.findViewById(R.id.niconico_sdk_prefix_accountcreateview_nickname_form)).setText("hanako");
        click(flow.accountCreateView, R.id.niconico_sdk_prefix_accountcreateview_create_account_button);
        idleUntil(() -> flow.viewAnimator.getCurrentView() instanceof ProfileEditView);
        ProfileEditView profile = (ProfileEditView) flow.viewAnimator.getCurrentView();
        assertEquals("hanako@example.com", ((TextView) profile.findViewById(R.id.niconico_sdk_prefix_accountcreateprofileview_mail_address)).getText().toString());

        click(profile, R.id.niconico_sdk_prefix_accountcreateview_register_profile_button);
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_account_create_error_invalid_sex), message(latestDialog()));
        ok();
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_sex_female);
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_date_of_birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2001, 2, 9);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2001/03/09", ((TextView) profile.findViewById(R.id.niconico_sdk_prefix_accountcreateview_date_of_birth)).getText().toString());
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_prefecture);
        shadowOf(latestDialog()).clickOnItem(12);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Tokyo", ((TextView) profile.findViewById(R.id.niconico_sdk_prefix_accountcreateview_prefecture)).getText().toString());
        click(profile, R.id.niconico_sdk_prefix_accountcreateview_register_profile_button);

        idleUntil(() -> flow.viewAnimator.getCurrentView() instanceof PostLoginOAuthView);
        NicoWebApiServer.Account account = server.accounts.get("hanako@example.com");
        assertEquals("{\"sex\":\"FEMALE\",\"birthday\":\"2001-03-09\",\"country\":\"JP\",\"prefecture\":\"TOKYO\"}", account.profile.toString());
        authorize(((PostLoginOAuthView) flow.viewAnimator.getCurrentView()).webView);
        waitClosed();
        assertEquals(account.user.id, session.getSession().getUser().getId());
    }

    @Test
    public void helpAndAboutNiconicoOpenTheirPages() throws Exception {
        showFlow();
        click(flow.loginView, R.id.niconico_sdk_prefix_loginview_help_box);
        assertSame(flow.supportView, flow.viewAnimator.getCurrentView());
        flow.goBack();
        click(flow.loginView, R.id.niconico_sdk_prefix_loginview_for_niconico_box);
        assertSame(flow.aboutView, flow.viewAnimator.getCurrentView());
        click(flow.aboutView, R.id.niconico_sdk_prefix_aboutniconicoview_license_box);
        assertSame(flow.licenseView, flow.viewAnimator.getCurrentView());
    }
}
