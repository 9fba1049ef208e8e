/*
 * Drives a PopupContainer that shows a small flow of screens over a VsBomberActivity already in
 * immersive mode. showPopup connects the popup callback, the flow's dismiss listener and,
 * optionally, a host screen listener, all of which write to one ordered events list. It then steps
 * the open animation by hand and idles the main looper. The tests check the order of show and
 * close events, the copying and keeping of the activity's system UI flags, and how screens are
 * added and removed. They also check how header buttons, cancel listeners and the back key move
 * back through the flow.
 */
package jp.solveren.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.model.common.state.DisplayState;
import jp.solveren.android.sdk.ui.aboutniconico.AboutNiconicoView;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;
import jp.solveren.android.sdk.ui.container.PopupContainer;
import jp.solveren.android.sdk.ui.container.ViewFlipperScreen;
import jp.solveren.android.sdk.ui.license.LicenseView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The popup frame: a flow of screens over the activity, moved through by the headers. */
public class ScreenFrameTest extends SdkTestBase {
    /**
     * Set on the activity in launch; the popup's content view is expected to carry these same
     * flags.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    private Activity activity;
    /**
     * Events from every listener in order, so a whole open and close sequence can be compared as
     * one string.
     */
    private final List<String> events = new ArrayList<String>();

    /**
     * A minimal flow whose first screen is an AboutNiconicoView, kept in first so tests can check
     * which view is current; the back key goes back one screen.
     */
    static final class Flow extends ViewFlipperScreen {
        AboutNiconicoView first;

        Flow(Activity activity, SessionContext session) {
            super(activity, session);
        }

        @Override
        public View createView() {
            // context and session come from ViewFlipperScreen, filled by the constructor before
            // createView runs.
            first = new AboutNiconicoView(context, session);
            return first;
        }

        @Override
        protected void onBackPressed() {
            goBack();
        }
    }

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
        // The flags are set before any popup exists, so the tests see the popup copy them and do
        // not set them themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE);
        idle();
    }

    private PopupContainer showPopup(final Flow flow, boolean hostListener) {
        // The handler is bound to the main looper, so work the popup posts runs when the tests
        // idle that looper.
        final PopupContainer popup = new PopupContainer(activity, new Handler(Looper.getMainLooper()), flow);
        popup.setCallback(new GpuNameReporter.PopupCallback() {
            @Override
            public void onDismissed() {
                events.add("dismissed");
            }
        });
        flow.setDismissListener(new PopupContainer.PopupShowCallback() {
            @Override
            public void onClose() {
                events.add("close");
            }
        });
        // the host's listener (NicoNico) takes the place of the popup's own, so it dismisses the popup itself
        if (hostListener) popup.setScreenListener(new GpuNameReporter.ScreenListener() {
            public void onScreenShowStarted() { events.add("showStarted"); }
            public void onScreenShowFinished() { events.add("showFinished"); }
            public void onScreenCloseRequested() { events.add("closeRequested"); }
            // Dismissing here is why "dismissed" follows "closed" in the events of a host-listened
            // popup.
            public void onScreenClosed() { events.add("closed"); popup.dismiss(); }
        });
        popup.show();
        // The in animation is run to its end before idling; the first test expects showFinished to
        // have been reported once showPopup returns.
        runAnimation(flow.viewAnimator.getInAnimation());
        idle();
        return popup;
    }

    /** Robolectric's ViewAnimator starts no animation, so the open animation is stepped here as drawing would. */
    private static void runAnimation(Animation animation) {
        // The first call starts the animation at the current time, and the second, one duration
        // later, reaches its end, so the animation counts as finished.
        animation.getTransformation(SystemClock.uptimeMillis(), new Transformation());
        animation.getTransformation(SystemClock.uptimeMillis() + animation.getDuration(), new Transformation());
    }

    private static void idle() {
        // Advances the looper clock by one second, running any delayed main-thread work due in
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void popupFlowOpensMovesAndClosesFromTheHeader() {
        Flow flow = new Flow(activity, session);
        PopupContainer popup = showPopup(flow, true);
        assertTrue(popup.isShowing());
        assertEquals(DisplayState.SHOWING, session.getDisplayStateHolder().getState());
        // Masked so that only the three immersive bits are compared, whatever else the content
        // view has set.
        assertEquals(IMMERSIVE, popup.getContentView().getSystemUiVisibility() & IMMERSIVE);
        assertEquals("[showStarted, showFinished]", events.toString());

        LicenseView license = new LicenseView(activity, session);
        // Adding a screen makes it current; goBack then removes it again, leaving only the first
        // screen as the single child.
        flow.addScreen(license);
        assertSame(license, flow.viewAnimator.getCurrentView());
        flow.goBack();
        assertSame(flow.first, flow.viewAnimator.getCurrentView());
        assertEquals(1, flow.viewAnimator.getChildCount());

        flow.first.findViewById(R.id.niconico_sdk_prefix_common_header_close_button).performClick();
        idle();
        // The close button gives this order: the host is asked to close, the flow's dismiss
        // listener runs, the host hears closed and dismisses, then the popup callback reports
        // dismissed.
        assertEquals("[showStarted, showFinished, closeRequested, close, closed, dismissed]", events.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void popupOwnListenerDismissesItAndTheSystemUiFlagsAreKept() {
        Flow flow = new Flow(activity, session);
        PopupContainer popup = showPopup(flow, false);
        // Clearing the flags and dispatching the change is expected to make the popup put the full
        // immersive set back.
        popup.getContentView().setSystemUiVisibility(0);
        popup.getContentView().dispatchSystemUiVisibilityChanged(0);
        assertEquals(IMMERSIVE, popup.getContentView().getSystemUiVisibility());

        flow.first.findViewById(R.id.niconico_sdk_prefix_common_header_close_button).performClick();
        idle();
        // Without a host listener there are no screen events; the popup dismisses itself after the
        // flow's close.
        assertEquals("[close, dismissed]", events.toString());
        assertFalse(popup.isShowing());
    }

    @Test
    public void headerBackButtonCancelListenerAndBackKey() {
        Flow flow = new Flow(activity, session);
        showPopup(flow, true);
        LicenseView license = new LicenseView(activity, session);
        flow.addScreen(license);
        SdkCommonHeader header = (SdkCommonHeader) license.findViewById(R.id.niconico_sdk_prefix_common_header);
        View back = license.findViewById(R.id.niconico_sdk_prefix_common_header_back_button);

        // the back key goes back in the page's history while it has one, then back in the flow
        shadowOf(license.webView).setCanGoBack(true);
        pressBack(license);
        assertEquals(1, shadowOf(license.webView).getGoBackInvocations());
        assertSame(license, flow.viewAnimator.getCurrentView());
        shadowOf(license.webView).setCanGoBack(false);
        pressBack(license);
        assertSame(flow.first, flow.viewAnimator.getCurrentView());
        // The license screen is added again so the header tests below start from a two-screen
        // flow.
        flow.addScreen(license);

        // a screen's cancel listener takes the place of the flow's own move
        final List<String> cancels = new ArrayList<String>();
        // A CANCEL header shows its back button, which the next steps click.
        header.setCancelButton(CommonHeader.CancelButtonType.CANCEL);
        assertEquals(View.VISIBLE, back.getVisibility());
        header.setOnCancelListener(new CommonHeader.OnCancelListener() {
            @Override
            public void onCancel() {
                cancels.add("cancel");
            }
        });
        back.performClick();
        assertEquals(1, cancels.size());
        // The cancel listener took the click, so the flow did not move.
        assertSame(license, flow.viewAnimator.getCurrentView());

        // without one, the back button of a CANCEL header goes back a screen
        header.setOnCancelListener(null);
        back.performClick();
        assertSame(flow.first, flow.viewAnimator.getCurrentView());
        assertEquals(1, flow.viewAnimator.getChildCount());
        // None of these moves closed the popup: only the two show events were recorded.
        assertEquals("[showStarted, showFinished]", events.toString());
    }
}
