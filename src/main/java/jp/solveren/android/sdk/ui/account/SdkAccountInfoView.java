/*
 * Shows the signed-in user's nickname and ID from the session and turns four taps into listener
 * events or a reload. Every button goes through a GuardedClickListener that uses this view's
 * check(), so taps are ignored while the session state is busy. reloadUserInfo sets that busy flag
 * itself, which keeps further taps out until its callback clears it. The user is read from the
 * session at construction and again on each attach, and is replaced with the fetched user after a
 * successful reload.
 */
package jp.solveren.android.sdk.ui.account;

import android.content.Context;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.api.ApiClient;
import jp.solveren.android.sdk.model.api.user.User;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.task.UserInfoTask;

/**
 * ログイン中のアカウント情報(ニックネーム、ID)を表示し、ログアウト・ヘルプ・ニコニコについて・情報の再読み込みを提供する画面。
 */
public final class SdkAccountInfoView extends LinearLayout implements GuardedClickListener.ClickCondition {

    private final SessionContext session;
    private final SdkCommonHeader header;
    /**
     * May stay null; each click checks it, so taps before a listener is set do nothing.
     */
    private SdkAccountInfoViewListener listener;

    public SdkAccountInfoView(final Context context, final SessionContext session) {
        super(context);
        this.session = session;
        inflate(context, R.layout.niconico_sdk_prefix_accountinfoview, this);
        header = (SdkCommonHeader) findViewById(R.id.niconico_sdk_prefix_common_header);
        // CLOSE shows the header's close button and hides its back button.
        header.setCancelButton(CommonHeader.CancelButtonType.CLOSE);
        findViewById(R.id.niconico_sdk_prefix_logoutview_logout_button).setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                if (listener != null) {
                    listener.onLogout();
                }
            }
        });
        findViewById(R.id.niconico_sdk_prefix_logoutview_help_box).setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                if (listener != null) {
                    listener.onHelp();
                }
            }
        });
        findViewById(R.id.niconico_sdk_prefix_logoutview_about_niconico_box).setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                if (listener != null) {
                    listener.onAboutNiconico();
                }
            }
        });
        findViewById(R.id.niconico_sdk_prefix_logoutview_reload_user_info_button).setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                // Reload is handled inside the view rather than passed to the listener.
                reloadUserInfo();
            }
        });
        showUser(session.getSession().getUser());
    }

    public void setSdkAccountInfoViewListener(final SdkAccountInfoViewListener listener) {
        this.listener = listener;
    }

    /**
     * 閉じるボタンで画面を閉じられるかを設定します。
     * @param cancelable 閉じられる場合はtrue
     */
    public void setCancelable(final boolean cancelable) {
        // Hiding with GONE takes the button out of the header's layout instead of leaving an empty
        // space.
        findViewById(R.id.niconico_sdk_prefix_common_header_close_button).setVisibility(cancelable ? VISIBLE : GONE);
    }

    @Override
    public boolean check() {
        // The busy flag lives in the shared session, so any request or dialog that marks the
        // session busy blocks all four buttons here.
        return !session.getState().isBusy();
    }

    /** The user may have signed in after this view was made, so it is read again when shown. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        showUser(session.getSession().getUser());
    }

    /**
     * A null user blanks both text views instead of failing.
     */
    private void showUser(final User user) {
        ((TextView) findViewById(R.id.niconico_sdk_prefix_logoutview_nickname_text_view)).setText(user == null ? "" : user.getNickname());
        ((TextView) findViewById(R.id.niconico_sdk_prefix_logoutview_niconico_id_text_view)).setText(user == null ? "" : user.getId());
    }

    /** Fetches the user again; the session is busy until the result is in. */
    private void reloadUserInfo() {
        // Set before the task starts, so a second reload tap is refused by check() until a
        // callback runs.
        session.getState().setBusy(true);
        // The Handler is created on the calling thread, which for a click is the UI thread, so the
        // callbacks below run there.
        final UserInfoTask task = new UserInfoTask(session, new Handler(), new ApiClient<Object>(session));
        task.setCallback(new UserInfoTask.Callback() {
            @Override
            public void onUserLoaded(final User user) {
                // Busy is cleared in both callbacks; otherwise every button on this view would
                // stay blocked.
                session.getState().setBusy(false);
                showUser(user);
                // The notice is shown only after the new nickname and ID are on screen.
                DialogFactory.create(getContext(), session, R.string.niconico_sdk_prefix_accountinfoview_refresh_notice).show();
            }

            @Override
            public void onError(final ApiErrorCode errorCode) {
                session.getState().setBusy(false);
                // On error the previous nickname and ID stay on screen.
                ErrorDialog.create(getContext(), session, errorCode).show();
            }
        });
        task.execute();
    }

    /**
     * アカウント情報画面のイベントリスナー。
     */
    public interface SdkAccountInfoViewListener {
        /** ログアウトが押された */
        void onLogout();

        /** ヘルプが押された */
        void onHelp();

        /** ニコニコについてが押された */
        void onAboutNiconico();
    }
}
