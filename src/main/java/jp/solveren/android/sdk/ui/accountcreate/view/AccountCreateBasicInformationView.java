/*
 * Collects the mail address and nickname for a new account and turns its three buttons into
 * listener calls; on create it passes the raw field text without checking it. Each button's
 * GuardedClickListener uses this view's check(). That refuses clicks during the view's own
 * animation, while the session is busy, or while the loading overlay is visible. Because
 * showProgress and hideProgress toggle that overlay, they also gate input.
 */
package jp.solveren.android.sdk.ui.accountcreate.view;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;

/**
 * アカウント作成の基本情報(メールアドレス、ニックネーム)入力画面です。
 */
public final class AccountCreateBasicInformationView extends LinearLayout implements GuardedClickListener.ClickCondition {

    private final SessionContext session;
    private final EditText mailField;
    private final EditText nicknameField;
    private final View loadingView;
    /**
     * May be null; every click checks it and does nothing without one.
     */
    private Listener listener;
    /**
     * True from onAnimationStart until onAnimationEnd.
     */
    private boolean animating;

    public AccountCreateBasicInformationView(final Context context, final SessionContext session) {
        super(context);
        this.session = session;
        inflate(context, R.layout.niconico_sdk_prefix_accountcreatebasicinformationview, this);
        mailField = (EditText) findViewById(R.id.niconico_sdk_prefix_accountcreateview_email_form);
        nicknameField = (EditText) findViewById(R.id.niconico_sdk_prefix_accountcreateview_nickname_form);
        loadingView = findViewById(R.id.niconico_sdk_prefix_loadingview);
        ((SdkCommonHeader) findViewById(R.id.niconico_sdk_prefix_common_header)).setCancelButton(CommonHeader.CancelButtonType.CANCEL);
        findViewById(R.id.niconico_sdk_prefix_accountcreateview_terms_of_service_button).setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                if (listener != null) {
                    listener.onTermsOfService();
                }
            }
        });
        findViewById(R.id.niconico_sdk_prefix_accountcreateview_create_account_button).setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                if (listener != null) {
                    // Both strings are passed exactly as typed, untrimmed; no validation such as
                    // LoginTask.validate happens here.
                    listener.onCreateAccount(mailField.getText().toString(), nicknameField.getText().toString());
                }
            }
        });
        findViewById(R.id.niconico_sdk_prefix_accountcreateview_cancel_button).setOnClickListener(new GuardedClickListener(this) {
            @Override
            protected void onClickAllowed() {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    public void setSdkAccountCreateBasicInformationViewListener(final Listener listener) {
        this.listener = listener;
    }

    /** Clicks wait for the screen animation, a dialog or request, and the loading overlay. */
    @Override
    public boolean check() {
        return !animating && !session.getState().isBusy() && loadingView.getVisibility() == GONE;
    }

    public void clearInputs() {
        mailField.setText("");
        nicknameField.setText("");
    }

    public void showProgress() {
        // While the overlay is VISIBLE, check() returns false, so all three buttons stay blocked
        // until hideProgress.
        loadingView.setVisibility(VISIBLE);
    }

    public void hideProgress() {
        loadingView.setVisibility(GONE);
    }

    @Override
    protected void onAnimationStart() {
        super.onAnimationStart();
        // Blocks clicks for the duration of a transition animation on this view.
        animating = true;
    }

    @Override
    protected void onAnimationEnd() {
        super.onAnimationEnd();
        // Re-enables clicks, provided the session is not busy and the overlay is hidden.
        animating = false;
    }

    /**
     * アカウント作成画面のリスナーです。
     */
    public interface Listener {
        /** 利用規約ボタンが押された */
        void onTermsOfService();

        /** アカウント作成ボタンが押された */
        void onCreateAccount(String mailAddress, String nickname);

        /** キャンセルボタンが押された */
        void onCancel();
    }
}
