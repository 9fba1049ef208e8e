/*
 * Inflates the login layout into itself and turns each button press into a call on
 * LoginViewListener, with its own check method as the click condition. A loading overlay in the
 * layout also serves as a busy flag: showLoading and hideLoading toggle it, and check returns
 * false while it is visible. Each time an animation starts, the soft keyboard is hidden; if the
 * view is visible, the overlay goes up and a live-support check begins, and the callbacks of that
 * check or of the follow-up action log bring the overlay down. The click listeners skip their
 * calls until setSdkLoginViewListener has been called.
 */
package jp.solveren.android.sdk.ui.login;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.commonheader.CommonHeader;
import jp.solveren.android.sdk.ui.commonheader.SdkCommonHeader;

/**
 * ログイン画面の表示をつかさどるクラスです。
 */
public final class LoginView extends LinearLayout implements GuardedClickListener.ClickCondition {

    /**
     * This overlay is found in the inflated layout, and its visibility is part of the click
     * condition.
     */
    private final View loadingView;

    /**
     * Every click listener reads this field, and while it is null their clicks are ignored.
     */
    LoginViewListener listener;
    /**
     * This field is package-visible so LoginViewTouchListener can hide the keyboard.
     */
    InputMethodManager inputMethodManager;

    final SessionContext sdkSession;
    final EditText emailField;
    final EditText passwordField;

    /**
     * The flag is true between onAnimationStart and onAnimationEnd, and check returns false during
     * that span.
     */
    private boolean animating;

    /**
     * ログイン画面のインスタンスを初期化します。
     * 
     * @param context 親となるActivityのコンテキスト
     * @param sdkSession SDK共通のセッション情報
     */
    public LoginView(Context context, SessionContext sdkSession) {
        super(context);
        this.sdkSession = sdkSession;

        // This lets the view take focus on touch, so focus can leave the text fields.
        setFocusableInTouchMode(true);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as its parent, so the layout's children end up
        // inside this view.
        LinearLayout contentView = (LinearLayout) layoutInflater.inflate(R.layout.niconico_sdk_prefix_loginview, this);

        loadingView = findViewById(R.id.niconico_sdk_prefix_loadingview);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        ScrollView allLayout = (ScrollView) contentView
                .findViewById(R.id.niconico_sdk_prefix_loginview_all_layout);
        allLayout.setOnTouchListener(new LoginViewTouchListener(this)); // 他領域のタッチでIMEを下ろすようにする

        emailField = (EditText) contentView.findViewById(R.id.niconico_sdk_prefix_loginview_email_or_phone_number_form);
        passwordField = (EditText) contentView.findViewById(R.id.niconico_sdk_prefix_loginview_password_form);

        Button loginButton = (Button) contentView.findViewById(R.id.niconico_sdk_prefix_loginview_login_button);
        // This view is both the owner and the click condition of each guarded listener.
        loginButton.setOnClickListener(new LoginClickListener(this, this));

        Button createAccountButton = (Button) contentView
                .findViewById(R.id.niconico_sdk_prefix_loginview_create_niconico_account_button);
        createAccountButton.setOnClickListener(new CreateAccountClickListener(this, this));

        SdkCommonHeader commonHeader = (SdkCommonHeader) contentView.findViewById(R.id.niconico_sdk_prefix_common_header);
        // The header shows a close button, and this class sets no cancel listener on it.
        commonHeader.setCancelButton(CommonHeader.CancelButtonType.CLOSE);

        RelativeLayout helpButton = (RelativeLayout) contentView.findViewById(R.id.niconico_sdk_prefix_loginview_help_box);
        helpButton.setOnClickListener(new HelpClickListener(this, this));

        RelativeLayout aboutButton = (RelativeLayout) contentView.findViewById(R.id.niconico_sdk_prefix_loginview_for_niconico_box);
        aboutButton.setOnClickListener(new ForNiconicoClickListener(this, this));
    }

    @Override
    public final boolean check() {
        // All three conditions must hold. For example, with no animation and no busy session but
        // the overlay shown, this returns false, so a second tap on Login while a login is running
        // is refused.
        return !animating
                && !sdkSession.getState().isBusy()
                && loadingView.getVisibility() == GONE;
    }

    /**
     * ローディング画面をオーバーレイ表示します。
     */
    public final void showLoading() {
        // While the overlay is visible, check returns false until hideLoading is called.
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * ローディング画面を非表示にします。
     */
    public final void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * 入力した内容をクリアします。
     */
    public final void clearInputs() {
        // Only the two text fields are reset; no other state is touched.
        emailField.setText("");
        passwordField.setText("");
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();
        animating = false;
    }

    @Override
    protected final void onAnimationStart() {
        super.onAnimationStart();
        // The flag is set before the rest of the work, so check is already false for clicks during
        // the transition.
        animating = true;

        // HIDE_NOT_ALWAYS leaves a keyboard that the user opened explicitly in place.
        inputMethodManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (getVisibility() == View.VISIBLE) {
            // The overlay stays up until LiveSupportLoginCallback or LoginTaskListener hides it.
            showLoading();
            // The new Handler is bound to the looper of the thread running this callback.
            GpuNameReporter.getInstance().checkLiveSupport(new Handler(), new LiveSupportLoginCallback(this));
        } else {
            hideLoading();
        }
    }

    /**
     * コールバック処理を通知するリスナーを設定します。
     * 
     * @param loginViewListener ログイン画面イベントのコールバック処理を通知するときに使用されるリスナーオブジェクト
     */
    public final void setSdkLoginViewListener(LoginViewListener loginViewListener) {
        this.listener = loginViewListener;
    }

    /**
     * ログイン画面のリスナーです。
     * 
     */
    public interface LoginViewListener {

        /**
         * アカウント作成ボタンがクリックされたときに呼び出されます。
         */
        void onCreateAccount();

        /**
         * ログインボタンがクリックされたときに呼び出されます。
         * 
         * @param emailOrPhoneNumber メールアドレスもしくは電話番号。
         * @param password ログインアカウントと紐づくユーザーパスワード。
         */
        void onLogin(String emailOrPhoneNumber, String password);

        /**
         * ヘルプボタンがクリックされたときに呼び出されます。
         */
        void onHelp();

        /**
         * 「For Niconico」ボタンがクリックされたときに呼び出されます。
         */
        void onForNiconico();

        /**
         * 検証エラーのダイアログが閉じられたときに呼び出されます。
         */
        void onValidationDismissed();

        /**
         * ガジェットの更新が必要なときに呼び出されます。
         */
        void onUpdateRequired();
    }
}
