/*
 * Robolectric tests that build the game activity fresh before each test and drive two SDK screens
 * directly. The walkthrough pager is moved with synthetic touch swipes, and its indicator and
 * start button are checked. The account-info view is driven by clicks. Every listener callback
 * appends a name to the shared events list, and the test compares the list's toString. The reload
 * tests first change the inherited user, token or server fixtures. They then press reload and wait
 * for a new alert dialog, whose message is the result they check.
 */
package jp.solveren.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.core.api.user.AccountType;
import jp.solveren.android.sdk.model.api.user.User;
import jp.solveren.android.sdk.ui.account.SdkAccountInfoView;
import jp.solveren.android.sdk.ui.viewpager.ViewPager;
import jp.solveren.android.sdk.ui.walkthrough.SdkWalkThroughPagerIndicator;
import jp.solveren.android.sdk.ui.walkthrough.WalkThroughView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The walkthrough pages and the account-info screen. */
public class WalkThroughAndAccountInfoTest extends SdkTestBase {
    /**
     * Rebuilt by launch() before every test, so no view or dialog state carries over from another
     * test.
     */
    private Activity activity;
    /**
     * Each listener appends a short name, so the call order and count show up as one string, e.g.
     * "[logout, help, about]". JUnit makes a new instance per test method, so the list starts
     * empty in each test.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void launch() {
        // setup() takes the activity through create, start and resume, so views can be attached
        // and dialogs shown at once.
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
    }

    /**
     * Sends only a DOWN at fromX and an UP at toX 100 ms later, both at y = 10 with no MOVE events
     * between. The pager must judge the gesture from these two points alone.
     */
    private static void swipe(View view, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void walkThroughSwipesToTheLastPageWhoseStartButtonTellsTheListenerOnce() {
        WalkThroughView walkThrough = new WalkThroughView(activity);
        walkThrough.setSdkWalkThroughViewListener(new WalkThroughView.WalkThroughListener() {
            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        activity.setContentView(walkThrough);
        // Runs the tasks posted to the main looper, so the pager's pages and indicator exist
        // before they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) walkThrough.findViewById(R.id.niconico_sdk_prefix_walkthroughview_viewpager);
        SdkWalkThroughPagerIndicator indicator = (SdkWalkThroughPagerIndicator) walkThrough.findViewById(R.id.niconico_sdk_prefix_walkthroughview_indicator);
        Button start = (Button) walkThrough.findViewById(R.id.niconico_sdk_prefix_walkthroughview_start_button);
        // Index 1 is the second and last page; the assertion on the next line checks it holds the
        // page-2 caption.
        TextView caption = (TextView) pager.getChildAt(1).findViewById(R.id.niconico_sdk_prefix_walkthroughview_page_caption);
        assertEquals(2, pager.getChildCount());
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_walkthroughview_page_2_caption), caption.getText().toString());
        assertEquals(2, indicator.getChildCount());
        assertTrue(indicator.getChildAt(0).isSelected());
        assertEquals(View.INVISIBLE, start.getVisibility());

        // a short drag stays, a swipe to the left moves to the last page
        swipe(pager, pager.getWidth() - 10, pager.getWidth() - 20);
        // The first swipe moved only 10 px (width-10 to width-20), which is too short, so page 0
        // stays.
        assertEquals(0, pager.getCurrentItem());
        // A drag from width-10 to x = 10 covers almost the full width leftwards and reaches page
        // 1.
        swipe(pager, pager.getWidth() - 10, 10);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(indicator.getChildAt(1).isSelected());
        assertFalse(indicator.getChildAt(0).isSelected());
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        // After the click the button is disabled, and events holds a single "finish", so the
        // listener was called exactly once.
        assertFalse(start.isEnabled());
        assertEquals("[finish]", events.toString());
    }

    private SdkAccountInfoView accountInfo() {
        // Puts the inherited user's id with nickname "taro" into the session, so the view starts
        // out showing "taro" whatever the user fixture holds.
        session.getSession().setUser(new User(user.id, "taro", AccountType.REGULAR));
        SdkAccountInfoView view = new SdkAccountInfoView(activity, session);
        view.setSdkAccountInfoViewListener(new SdkAccountInfoView.SdkAccountInfoViewListener() {
            public void onLogout() { events.add("logout"); }
            public void onHelp() { events.add("help"); }
            public void onAboutNiconico() { events.add("about"); }
        });
        return view;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String reload(final SdkAccountInfoView view) throws Exception {
        // Remembers the dialog that is current before the click, so a dialog left over from an
        // earlier step is not taken as the reload's answer.
        final Object before = ShadowAlertDialog.getLatestDialog();
        view.findViewById(R.id.niconico_sdk_prefix_logoutview_reload_user_info_button).performClick();
        // Waits on object identity, not on the text, so a repeated message still counts as a new
        // dialog.
        idleUntil(() -> ShadowAlertDialog.getLatestDialog() != before);
        return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void accountInfoShowsTheUserAndTellsEachAction() throws Exception {
        SdkAccountInfoView view = accountInfo();
        assertEquals("taro", text(view, R.id.niconico_sdk_prefix_logoutview_nickname_text_view));
        assertEquals(user.id, text(view, R.id.niconico_sdk_prefix_logoutview_niconico_id_text_view));
        view.findViewById(R.id.niconico_sdk_prefix_logoutview_logout_button).performClick();
        view.findViewById(R.id.niconico_sdk_prefix_logoutview_help_box).performClick();
        view.findViewById(R.id.niconico_sdk_prefix_logoutview_about_niconico_box).performClick();
        assertEquals("[logout, help, about]", events.toString());

        // The fixture changes only after the view was built. The view keeps "taro" until reload
        // fetches the user, then both the view and the session's user show "jiro".
        user.nickname = "jiro";
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_accountinfoview_refresh_notice), reload(view));
        assertEquals("jiro", text(view, R.id.niconico_sdk_prefix_logoutview_nickname_text_view));
        assertEquals("jiro", session.getSession().getUser().getNickname());
    }

    @Test
    public void reloadRenewsARefusedTokenAndShowsServerErrors() throws Exception {
        SdkAccountInfoView view = accountInfo();
        user.nickname = "jiro";
        // With the token marked expired, reload still brings in "jiro". Afterwards the session's
        // access token differs from the fixture's, which shows it was renewed.
        token.expired = true;
        reload(view);
        assertEquals("jiro", text(view, R.id.niconico_sdk_prefix_logoutview_nickname_text_view));
        assertFalse(session.getSession().getAccessToken().getAccessToken().equals(token.accessToken));

        // while the notice is up the session is busy, so the buttons are not taken
        view.findViewById(R.id.niconico_sdk_prefix_logoutview_logout_button).performClick();
        // The logout click during the notice produced no callback.
        assertTrue(events.isEmpty());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        server.maintenance = true;
        // In maintenance the dialog shows the maintenance error, and the nickname stays at the
        // last value that loaded.
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_error_server_maintenance), reload(view));
        assertEquals("jiro", text(view, R.id.niconico_sdk_prefix_logoutview_nickname_text_view));
    }
}
