/*
 * Checks the mail address and nickname with a static method, and on execute creates the account
 * through the login API client on a new background thread. It then hands either the created
 * account or the API error code back on the given Handler. The worker thread never touches the
 * listener: it posts one Runnable, which reads the listener only when it runs. So setListener may
 * come after execute, and a null listener drops the outcome.
 */
package jp.solveren.android.sdk.ui.account;

import android.os.Handler;

import jp.solveren.android.sdk.core.api.account.AccountCreateBasicInformation;
import jp.solveren.android.sdk.core.api.login.LoginApiClient;
import jp.solveren.android.sdk.core.api.login.LoginApiClientImpl;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.infrastructure.Logger;

/**
 * アカウント作成を行うタスクです。作成されたアカウントはそのままログイン状態になります。
 */
public final class LoginTask {

    private static final String TAG = LoginTask.class.getSimpleName();

    private final SessionContext session;
    private final Handler handler;
    private final String mailAddress;
    private final String nickname;
    /**
     * Not final, and read on the handler's thread at delivery time, so the listener set last
     * before the posted Runnable runs gets the result.
     */
    private Listener listener;

    public LoginTask(SessionContext session, Handler handler, String mailAddress, String nickname) {
        this.session = session;
        this.handler = handler;
        this.mailAddress = mailAddress;
        this.nickname = nickname;
    }

    /**
     * 入力値を確認します。メールアドレスは空でなく@を含み、ニックネームは空白だけでないこと。
     */
    public static void validate(String mailAddress, String nickname) throws InvalidInputException {
        // indexOf('@') < 1 rejects both a missing '@' (-1) and one in first place (0): "@ab" fails
        // and "a@b" passes. A null argument throws NullPointerException from trim().
        if (mailAddress.trim().isEmpty() || mailAddress.indexOf('@') < 1) {
            throw new InvalidInputException(ApiException.ApiErrorCode.ACCOUNT_CREATE_INVALID_MAIL);
        }
        if (nickname.trim().isEmpty()) {
            throw new InvalidInputException(ApiException.ApiErrorCode.ACCOUNT_CREATE_INVALID_NICKNAME);
        }
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Creates the account in the background; the result is posted on the handler.
     */
    public final void execute() {
        // Each call starts its own thread, so calling execute twice sends two create requests.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AccountCreateBasicInformation account = null;
                ApiException.ApiErrorCode error = null;
                try {
                    // Only ApiException is caught, and its error code is what onLoginFailed later
                    // receives.
                    LoginApiClient client = new LoginApiClientImpl(new RequestContext(), session);
                    account = client.createAccount(mailAddress, nickname);
                } catch (ApiException e) {
                    Logger.e(TAG, e.getMessage(), e);
                    error = e.getErrorCode();
                }
                // Copied into final locals so the posted Runnable can capture them.
                final AccountCreateBasicInformation result = account;
                final ApiException.ApiErrorCode errorCode = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        // A null account returned without an exception also ends in onLoginFailed,
                        // with a null error code.
                        if (result != null) {
                            listener.onLoggedIn(result);
                        } else {
                            listener.onLoginFailed(errorCode);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 入力値の不備を表します。
     */
    public static final class InvalidInputException extends Exception {

        private final ApiException.ApiErrorCode error;

        InvalidInputException(ApiException.ApiErrorCode error) {
            this.error = error;
        }

        public final ApiException.ApiErrorCode getError() {
            return this.error;
        }
    }

    /**
     * アカウント作成の結果を通知するリスナーです。
     */
    public interface Listener {

        void onLoggedIn(AccountCreateBasicInformation account);

        void onLoginFailed(ApiException.ApiErrorCode error);
    }
}
