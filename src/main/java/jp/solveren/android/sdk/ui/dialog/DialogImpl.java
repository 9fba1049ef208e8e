package jp.solveren.android.sdk.ui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.WindowManager;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;

/**
 * Builder-backed implementation of all three dialog steps. Each setter edits the wrapped
 * AlertDialog.Builder and returns this for chaining. show() creates the dialog, attaches show and
 * dismiss listeners built from this instance, and displays it, copying an Activity's system UI
 * visibility when one is found.
 */
public final class DialogImpl
        implements DialogBuilders.DialogSetupStep, DialogBuilders.DialogCancelStep, DialogBuilders.DialogNegativeStep {

    final SessionContext sessionContext;
    private final AlertDialog.Builder builder;

    DialogImpl(SessionContext sessionContext, AlertDialog.Builder builder) {
        this.sessionContext = sessionContext;
        // Dialogs start non-cancelable; setCancelable() is the way to allow back and outside taps.
        this.builder = builder.setCancelable(false);
    }

    @Override
    public final DialogBuilders.DialogSetupStep setTitle(int titleId) {
        this.builder.setTitle(titleId);
        return this;
    }

    @Override
    public final DialogBuilders.DialogCancelStep setCancelListener(DialogInterface.OnClickListener listener) {
        // setCancelListener and setNegativeButton both set the builder's one negative button, so
        // whichever is called last wins.
        this.builder.setNegativeButton(R.string.niconico_sdk_prefix_cancel, listener);
        return this;
    }

    @Override
    public final DialogBuilders.DialogNegativeStep setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        this.builder.setNegativeButton(textId, listener);
        return this;
    }

    @Override
    public final void show() {
        // A new AlertDialog is created on each show(), so repeated calls produce separate dialogs
        // from the same builder.
        AlertDialog dialog = this.builder.create();
        dialog.setOnShowListener(new DialogShowListener(this));
        dialog.setOnDismissListener(new DialogDismissListener(this));
        Context context = dialog.getContext();
        Activity activity = null;
        // dialog.getContext() is typically a theme wrapper around the builder's context; one
        // getBaseContext step is taken before the Activity check.
        if (context instanceof ContextWrapper) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        if (activity != null) {
            // Show without focus first so the activity's system UI visibility can be copied over
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            dialog.getWindow().getDecorView().setSystemUiVisibility(
                    activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            // Focus returns only after the visibility is copied, so the dialog can then take
            // input.
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return;
        }
        dialog.show();
    }

    @Override
    public final DialogBuilders.DialogSetupStep setCancelable() {
        this.builder.setCancelable(true);
        return this;
    }
}
