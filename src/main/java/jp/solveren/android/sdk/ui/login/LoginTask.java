/*
 * Performs the email/password login API call on an AsyncTask background thread and posts the
 * outcome back through a Handler. A caller validates the input with validateCredentials, sets the
 * result listener and then calls execute. doInBackground creates a new request context and API
 * client each time. It wraps either the returned session string or the failure's error code in a
 * Runnable, which it posts to the handler; that Runnable calls the listener there. If no listener
 * is set when the result arrives, nothing is posted.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.AsyncTask;
import android.os.Handler;

import jp.solveren.android.sdk.core.api.login.LoginApiClient;
import jp.solveren.android.sdk.core.api.login.LoginApiClientImpl;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.infrastructure.Logger;

/**
 * ログイン処理を行うタスクです。
 * 
 */
public class LoginTask extends AsyncTask {

    private static final String TAG = LoginTask.class.getSimpleName();

    private final SessionContext sdkSession;
    private final Handler handler;
    private final String email;
    private final String password;

    /**
     * This field is package-visible so the posted runnables can call it. Set it before execute,
     * because doInBackground reads it on the worker thread.
     */
    LoginResultListener listener;

    /**
     * @param sdkSession SDK共通セッションコンテキスト
     * @param handler メインスレッドのハンドラー
     * @param email UIに入力されたメールアドレス
     * @param password UIに入力されたパスワード
     */
    public LoginTask(SessionContext sdkSession, Handler handler, String email, String password) {
        this.sdkSession = sdkSession;
        this.handler = handler;
        this.email = email;
        this.password = password;
    }

    /**
     * 資格情報に不備がないかどうかを確認します。
     * 
     * @param email メールアドレス
     * @param password パスワード
     */
    public static void validateCredentials(String email, String password) throws EmptyCredentialsException {
        // Only emptiness is checked: ("", "pw") throws, while (" ", "pw") passes, because a blank
        // string is not empty.
        if (email.isEmpty() || password.isEmpty()) {
            throw new EmptyCredentialsException();
        }
    }

    /**
     * ログイン処理結果を通知するリスナーを設定します。
     * 
     * @param loginResultListener ログイン処理結果が通知されるリスナー
     */
    public final void setResultListener(LoginResultListener loginResultListener) {
        listener = loginResultListener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // A new RequestContext is made on every run, so no request state is shared between login
        // attempts.
        RequestContext requestContext = new RequestContext();
        final LoginApiClient nicoLoginApiClient = new LoginApiClientImpl(
                requestContext, sdkSession);
        try {
            String session = nicoLoginApiClient.login(email, password).getSession();

            if (listener != null) {
                // The session goes through the handler rather than straight to the listener, so
                // the listener runs on the handler's thread.
                handler.post(new SessionResultRunnable(this, session));
            }
        } catch (ApiException e) {
            // Only ApiException is caught, and the error code it carries is what the listener
            // receives.
            Logger.e(TAG, e.getMessage(), e);
            final ApiException.ApiErrorCode errorCode = e.getErrorCode();
            if (listener != null) {
                handler.post(new ErrorResultRunnable(this, errorCode));
            }
        }

        // The return value is not used; outcomes travel only through the posted runnables.
        return null;
    }

    /**
     * 入力の資格情報に起因するエラーを表すクラスです。
     * 
     * {@link LoginTask#validateCredentials(String, String)}から送出されます。
     */
    public static final class EmptyCredentialsException extends ApiException {

        @Override
        public final ApiErrorCode getErrorCode() {
            // The code is fixed, so an empty-input failure is shown through ErrorDialog like any
            // API error.
            return ApiErrorCode.LOGIN_EMPTY_EMAIL_OR_PASSWORD;
        }
    }

    /**
     * ログイン処理の結果を通知するリスナーです。
     * 
     */
    public interface LoginResultListener {

        /**
         * ログインが成功したときに呼び出されます。
         * 
         * @param session 認証後セッション
         */
        void onLoginSuccess(String session);

        /**
         * ログインが失敗したときに呼び出されます。
         * 
         * @param errorCode エラーコード
         */
        void onLoginError(ApiException.ApiErrorCode errorCode);
    }
}
