/*
 * Builds every screen of the login flow once, in the constructor, and wires their listeners so
 * that an event on one screen pushes another screen through addScreen. A single OAuth listener is
 * shared: the post-login OAuth view uses it directly, and the account-creation callback receives
 * it so the profile step can open a new OAuth view with the same handling. The screens are fields
 * so that the listener classes can reach them through their outer references.
 */
package jp.solveren.android.sdk.ui.login;

import android.app.Activity;
import android.view.View;

import jp.solveren.android.sdk.core.api.account.AccountCreateBasicInformation;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.aboutniconico.AboutNiconicoView;
import jp.solveren.android.sdk.ui.account.AccountRulesView;
import jp.solveren.android.sdk.ui.accountcreate.view.AccountCreateBasicInformationView;
import jp.solveren.android.sdk.ui.account.profile.ProfileEditView;
import jp.solveren.android.sdk.ui.container.ViewFlipperScreen;
import jp.solveren.android.sdk.ui.license.LicenseView;
import jp.solveren.android.sdk.ui.help.SdkHelpView;
import jp.solveren.android.sdk.ui.terms.TermsView;
import jp.solveren.android.sdk.ui.webview.OAuthWebView;

/**
 * ログイン画面のViewいずれか表示する表示領域です。
 */
public class LoginFlowView extends ViewFlipperScreen {

    private static final String TAG = LoginFlowView.class.getSimpleName();

    /**
     * The listener classes read these screens through outer references; for example,
     * LoginResultHandler sets the session on oauthView before adding it.
     */
    public final LoginView loginView;
    public final PostLoginOAuthView oauthView;
    public final AccountCreateBasicInformationView accountCreateView;
    public final SdkHelpView supportView;
    public final AboutNiconicoView aboutView;
    final AccountRulesView accountRulesView;
    final TermsView termsView;
    final LicenseView licenseView;

    public LoginFlowView(Activity activity, SessionContext session) {
        super(activity, session);
        loginView = new LoginView(activity, session);
        accountCreateView = new AccountCreateBasicInformationView(activity, session);
        oauthView = new PostLoginOAuthView(activity, session);
        supportView = new SdkHelpView(activity, session);
        aboutView = new AboutNiconicoView(activity, session);
        accountRulesView = new AccountRulesView(activity, session);
        termsView = new TermsView(activity, session);
        licenseView = new LicenseView(activity, session);

        // ログイン画面のイベントを処理するリスナー
        loginView.setSdkLoginViewListener(new LoginViewListenerImpl(this));

        // OAuth画面のイベントを処理するリスナー
        OAuthListener listener = new OAuthListener(this);
        // The listener is kept in a local variable so that the same object also reaches the
        // account-creation callback below.
        oauthView.setSdkOAuthWebViewListener(listener);
        aboutView.setSdkAboutNiconicoViewListener(new ActionListener(this));

        // アカウント作成画面のイベントを処理するリスナー
        accountCreateView.setSdkAccountCreateBasicInformationViewListener(new LoginCallback(this, listener));
    }

    /**
     * アカウント作成のプロフィール入力画面を生成します。
     */
    View createAccountCreateProfileView(AccountCreateBasicInformation information,
            OAuthWebView.SdkOAuthWebViewListener listener) {
        // A new profile view is made on each call, seeded from the basic-information step with its
        // mail address, password and session.
        ProfileEditView profileInputView = new ProfileEditView(context, session,
                information.getMailAddress(), information.getPassword(), information.getSession());
        // The OAuth listener passed in is later read back as the TokenListener's listener by
        // OAuthFallbackCallback, which gives it to a new OAuth screen.
        profileInputView.setSdkAccountCreateProfileViewListener(new TokenListener(this, profileInputView, listener));
        return profileInputView;
    }

    @Override
    public View createView() {
        // Returns the loginView built in the constructor rather than a new view, so the listener
        // wired there stays attached.
        return loginView;
    }

    protected void onBackPressed() {
        // A back press on this container goes to showErrorView, the same call that
        // onValidationDismissed makes.
        showErrorView();
    }
}
