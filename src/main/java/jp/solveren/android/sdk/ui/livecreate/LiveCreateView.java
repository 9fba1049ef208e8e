/*
 * Hosts the live-creation flow on top of LoginFlowView: it builds the create form, account,
 * Twitter OAuth and walkthrough screens and wires each to a listener class in this package that
 * keeps a reference back to this view. Those listeners navigate by calling addScreen, goBack and
 * showErrorView, and reach shared state through the package-private fields, such as the session,
 * the Twitter client and the result listener. createView picks the first screen from a stored
 * walkthrough flag.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.app.Activity;
import android.view.View;

import jp.solveren.android.sdk.program.EntrypointStream;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.program.ProgramThread;
import jp.solveren.android.sdk.model.live.camera.CameraUsagePolicy;
import jp.solveren.android.sdk.backend.api.twitter.oauth.TwitterApi;
import jp.solveren.android.sdk.backend.api.twitter.oauth.TwitterApiClient;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.preference.Preferences;
import jp.solveren.android.sdk.ui.account.SdkAccountInfoView;
import jp.solveren.android.sdk.ui.login.LoginFlowView;
import jp.solveren.android.sdk.ui.twitterauth.TwitterOAuthView;
import jp.solveren.android.sdk.ui.walkthrough.WalkThroughView;

/**
 * アプリが生放送を作成するためのUIコンポーネント。
 * 
 */
public class LiveCreateView extends LoginFlowView {

    /**
     * Log tag shared by the tasks and callbacks in this package.
     */
    static final String TAG = LiveCreateView.class.getSimpleName();
    final LiveCreateFormView createForm;
    final SdkAccountInfoView accountInfoView;
    final TwitterOAuthView twitterOAuthView;
    final TwitterApi twitterApi;
    /**
     * Instance field initializers run after the super constructor returns, so context here is
     * whatever the superclass constructor left in it.
     */
    final Preferences walkthroughPreferences = new Preferences(context, Preferences.Type.LIVE_WALKTHROUGH);
    private final WalkThroughView walkthroughView = new WalkThroughView(context);
    /**
     * Stays null until setDismissListener is called; LiveCreateTaskListener reads it when
     * broadcast info arrives.
     */
    LiveCreateResultListener resultListener;

    /**
     * LiveCreateViewを作成する。
     *
     * @param activity 現在アクティブなアクティビティ。
     * @param session ニコニコ動画アプリのセッションを管理するオブジェクト。
     */
    public LiveCreateView(Activity activity, SessionContext session) {
        super(activity, session);

        createForm = new LiveCreateFormView(context, session);
        accountInfoView = new SdkAccountInfoView(context, session);
        twitterOAuthView = new TwitterOAuthView(context, session);
        // This one client serves the request-token fetch, the access-token exchange and tweeting
        // for the tasks in this package.
        twitterApi = new TwitterApiClient(new RequestContext(), session);

        createForm.setSdkLiveCreateViewListener(new LiveCreateViewListener(this));
        walkthroughView.setSdkWalkThroughViewListener(new WalkthroughListener(this));

        loginView.setSdkLoginViewListener(new LoginViewListener(this));

        accountInfoView.setSdkAccountInfoViewListener(new AccountInfoListener(this));
        twitterOAuthView.setTwitterOAuthWebViewListener(new TwitterOAuthListener(this));
    }

    @Override
    public final View createView() {
        // ウォークスルー確認済みならば作成画面を、それ以外ならばウォークスルーを表示する。
        if (walkthroughPreferences.getBoolean("walkthrough_confirmed", false)) {
            return createForm;
        }
        return walkthroughView;
    }

    public final void applyCameraState(CameraUsagePolicy stats) {
        createForm.setCameraUseForbidden(stats.isCameraUseForbidden());
    }

    /**
     * 生放送作成画面（LiveCreateView）が消える直前に生放送情報を受け取るリスナを登録する。
     *
     * @param listener 受け取ったデータを処理するリスナ
     */
    public final void setDismissListener(LiveCreateResultListener listener) {
        this.resultListener = listener;
    }

    /**
     * 生放送作成画面<b>LiveCreateView</b>が消える直前に登録されたこの結果リスナへ、
     * SDKがどのようなデータを提供するかを示すインターフェース
     */
    public interface LiveCreateResultListener {
        /**
         * SDKが生放送情報を入手できたとき、及び<b>LiveCreateView</b>が消える直前に呼び出される。
         */
        void onLiveInfoReady(Program program, ProgramThread programThread, EntrypointStream entrypointStream);
    }

    @Override
    protected final void onBackPressed() {
        // Back always shows the create form, whichever screen is current.
        showViewAt(createForm);
    }
}
