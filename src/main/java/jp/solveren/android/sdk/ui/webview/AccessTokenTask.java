/*
 * Runs the OAuth code exchange on a new background thread. The code is traded for an access token,
 * the token is stored in the session, and the account is marked logged in. A UserInfoTask then
 * fetches the user, and its callback reports onLoggedIn or onErrorOccurred. A failed exchange is
 * posted through the handler instead, so that listener call runs on the handler's thread. The
 * listener is read only when a result comes, and a null listener drops the result.
 */
package jp.solveren.android.sdk.ui.webview;

import android.os.Handler;

import jp.solveren.android.sdk.core.api.login.LoginApiClientImpl;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.domain.api.ApiClient;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.model.api.user.User;
import jp.solveren.android.sdk.ui.task.UserInfoTask;

/**
 * OAuthの認可コードをアクセストークンに交換してセッションに保存し、ログインしたユーザーを取得します。
 * 成功はonLoggedInで通知されます。
 */
public final class AccessTokenTask {

    private static final String TAG = AccessTokenTask.class.getSimpleName();

    private final SessionContext session;
    private final Handler handler;
    private final String code;
    private final ApiClient<?> worker;
    /**
     * Not final, so it can be set after construction; each report checks it for null at that
     * moment.
     */
    private Listener listener;

    public AccessTokenTask(SessionContext session, Handler handler, String code, ApiClient<?> worker) {
        this.session = session;
        this.handler = handler;
        this.code = code;
        this.worker = worker;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Each call starts a new thread and sends the same code again.
     */
    public final void execute() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If requestAccessToken throws, neither the token nor the logged-in flag
                    // changes, because both steps come after the call.
                    session.getSession().setAccessToken(
                            new LoginApiClientImpl(new RequestContext(), session).requestAccessToken(code));
                    session.getState().getAccount().setLoggedIn(true);
                } catch (ApiException e) {
                    Logger.e(TAG, e.getMessage(), e);
                    notifyError(e.getErrorCode());
                    // Returning here means no user fetch is started after a failed exchange.
                    return;
                }
                // Built only after the token is stored, with the same session that now holds it.
                UserInfoTask task = new UserInfoTask(session, handler, worker);
                task.setCallback(new UserInfoTask.Callback() {
                    @Override
                    public void onUserLoaded(User user) {
                        if (listener != null) {
                            listener.onLoggedIn();
                        }
                    }

                    @Override
                    public void onError(ApiException.ApiErrorCode errorCode) {
                        if (listener != null) {
                            listener.onErrorOccurred(errorCode);
                        }
                    }
                });
                task.execute(worker);
            }
        }).start();
    }

    /**
     * Posts the report to the handler rather than calling the listener from the background thread.
     */
    private void notifyError(final ApiException.ApiErrorCode errorCode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onErrorOccurred(errorCode);
                }
            }
        });
    }

    /**
     * トークン取得の結果を通知するリスナーです。
     */
    public interface Listener {

        /** トークンを保存し、ユーザーを取得した */
        void onLoggedIn();

        void onErrorOccurred(ApiException.ApiErrorCode error);
    }
}
