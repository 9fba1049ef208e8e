/*
 * Entry points that produce DialogImpl setup steps. The create methods build an
 * AlertDialog.Builder with an OK positive button and a message from a resource id or string, while
 * wrap adopts a caller's builder. Every path goes through DialogImpl, so each dialog starts
 * non-cancelable.
 */
package jp.solveren.android.sdk.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;

public abstract class DialogFactory {

    public static DialogBuilders.DialogSetupStep create(Context context, SessionContext sessionContext,
            int messageId) {
        // A null listener leaves OK with no callback; AlertDialog buttons still dismiss the dialog
        // when tapped.
        return create(context, sessionContext, messageId, null);
    }

    public static DialogBuilders.DialogSetupStep create(Context context, SessionContext sessionContext,
            int messageId, DialogInterface.OnClickListener listener) {
        return new DialogImpl(sessionContext, new AlertDialog.Builder(context).setPositiveButton(
                R.string.niconico_sdk_prefix_ok, listener)
                .setMessage(messageId));
    }

    public static DialogBuilders.DialogSetupStep createWithMessage(Context context,
            SessionContext sessionContext, String message, DialogInterface.OnClickListener listener) {
        return new DialogImpl(sessionContext, new AlertDialog.Builder(context).setPositiveButton(
                R.string.niconico_sdk_prefix_ok, listener)
                .setMessage(message));
    }

    /**
     * Items or buttons already set on the builder are kept; only cancelability is overridden by
     * DialogImpl.
     */
    public static DialogBuilders.DialogSetupStep wrap(SessionContext sessionContext, AlertDialog.Builder builder) {
        return new DialogImpl(sessionContext, builder);
    }
}
