/*
 * Builds the confirmation dialog through the shared DialogFactory. It uses the session, the
 * account-auth notice string and the caller's OK click listener, then sets the cancel listener to
 * null.
 */
package jp.solveren.android.sdk.ui.webview;

import android.content.Context;
import android.content.DialogInterface;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.dialog.DialogBuilders;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

/**
 * 認可を中断してログイン画面へ戻るかを確かめるダイアログを作成します。
 */
public final class OAuthDialogFactory {

    /**
     * Private, so the class is used only through the static create.
     */
    private OAuthDialogFactory() {
    }

    public static DialogBuilders.DialogShowable create(Context context, SessionContext session,
            DialogInterface.OnClickListener ok) {
        return DialogFactory.create(context, session, R.string.niconico_sdk_prefix_accountcreateview_account_auth_notice, ok)
                .setCancelListener(null);
    }
}
