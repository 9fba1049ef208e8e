/*
 * Runs the SDK's dialogs inside a VsBomberActivity launched by Robolectric. Each test builds a
 * dialog through DialogFactory or ErrorDialog and shows it. It then fetches the newest
 * AlertDialog, clicks its buttons and checks the text. Listener calls are appended to the shared
 * clicks list, and its printed order is asserted. The main looper is idled after showing and after
 * clicking, so queued UI work has run before each check. The session's busy state links a shown
 * dialog to the other views it blocks.
 */
package jp.solveren.android.sdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.obririx.vsbomber.lib.VsBomberActivity;
import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.SdkTestBase;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.ui.aboutniconico.AboutNiconicoView;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SDK's dialogs: message, confirm and error dialogs, and the busy session they leave while shown. */
public class DialogsTest extends SdkTestBase {
    private Activity activity;
    /**
     * Shared by every recorded listener, so both the names and the order of calls can be asserted
     * through toString.
     */
    private final List<String> clicks = new ArrayList<String>();

    @Before
    public void launch() {
        activity = Robolectric.buildActivity(VsBomberActivity.class).setup().get();
    }

    /**
     * Builds a listener that appends the given name to clicks on each click, whichever button sent
     * it.
     */
    private DialogInterface.OnClickListener record(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicks.add(name);
            }
        };
    }

    private static AlertDialog latest() {
        // Runs the work queued on the main looper first, so the dialog just shown is the one
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling after the click lets the dismissal and the listener calls it queues run before
        // the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void messageDialogMakesTheSessionBusyAndBlocksGuardedClicks() {
        // The view is built on the same session as the dialog, which lets its clicks be blocked
        // while that session is busy.
        AboutNiconicoView about = new AboutNiconicoView(activity, session);
        about.setSdkAboutNiconicoViewListener(new AboutNiconicoView.AboutNiconicoViewListener() {
            public void onLicenseClick() { clicks.add("license"); }
            public void onTermsOfServiceClick() { clicks.add("service"); }
            public void onTermsOfPostingClick() { clicks.add("posting"); }
        });
        View licenseBox = about.findViewById(R.id.niconico_sdk_prefix_aboutniconicoview_license_box);

        DialogFactory.create(activity, session, R.string.niconico_sdk_prefix_open_external_browser).show();
        AlertDialog dialog = latest();
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_open_external_browser), message(dialog));
        // The message dialog cannot be cancelled, so only its button closes it and clears the busy
        // state.
        assertFalse(shadowOf(dialog).isCancelable());
        assertTrue(session.getState().isBusy());
        // While the dialog shows the session is busy, so this click must not reach the license
        // listener.
        licenseBox.performClick();
        assertTrue(clicks.isEmpty());

        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        assertFalse(session.getState().isBusy());
        // The same click after the dialog closes does reach the listener, proving the earlier
        // block came from the busy state.
        licenseBox.performClick();
        assertEquals("[license]", clicks.toString());
    }

    @Test
    public void confirmDialogTellsOkOrCancel() {
        DialogFactory.create(activity, session, R.string.niconico_sdk_prefix_open_external_browser, record("ok"))
                .setCancelListener(record("cancel")).show();
        AlertDialog dialog = latest();
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_cancel),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The first dialog is cancelled and a second one is confirmed, which is why the recorded
        // order is cancel then ok.
        click(dialog, AlertDialog.BUTTON_NEGATIVE);
        DialogFactory.create(activity, session, R.string.niconico_sdk_prefix_open_external_browser, record("ok"))
                .setCancelListener(record("cancel")).show();
        click(latest(), AlertDialog.BUTTON_POSITIVE);
        assertEquals("[cancel, ok]", clicks.toString());
    }

    @Test
    public void errorDialogTextComesFromTheErrorCode() {
        // The error code picks both the message string and the shared error title; the ok listener
        // still gets the button click.
        ErrorDialog.create(activity, session, ApiErrorCode.GADGET_UPDATE_REQUIRED, record("ok")).show();
        AlertDialog dialog = latest();
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_error_update_required), message(dialog));
        assertEquals(activity.getString(R.string.niconico_sdk_prefix_error_dialog_title), shadowOf(dialog).getTitle().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("[ok]", clicks.toString());

        // a code without a message of its own is shown by its name
        ErrorDialog.create(activity, session, ApiErrorCode.UNKNOWN).show();
        assertEquals("Error code: UNKNOWN", message(latest()));
    }

    @Test
    public void dialogCopiesTheActivitySystemUiFlags() {
        int immersive = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // The immersive flags are set on the activity and the looper is idled, so they are in
        // effect before the dialog is created.
        activity.getWindow().getDecorView().setSystemUiVisibility(immersive);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFactory.create(activity, session, R.string.niconico_sdk_prefix_ok).show();
        // Masked with the same flags, so the check passes whatever other bits the dialog's window
        // adds.
        assertEquals(immersive, latest().getWindow().getDecorView().getSystemUiVisibility() & immersive);
    }
}
