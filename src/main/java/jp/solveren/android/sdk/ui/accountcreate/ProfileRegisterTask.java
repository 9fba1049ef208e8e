/*
 * Sends the user session and profile to the login API client's registerProfile on a new background
 * thread. It then posts one Runnable to the given Handler, which reports success or the API error
 * code. The listener is read only inside that Runnable, so it can be set after execute, and a null
 * listener drops the outcome.
 */
package jp.solveren.android.sdk.ui.accountcreate;

import android.os.Handler;

import jp.solveren.android.sdk.core.api.login.LoginApiClientImpl;
import jp.solveren.android.sdk.core.common.ApiException;
import jp.solveren.android.sdk.core.common.RequestContext;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.infrastructure.Logger;

/**
 * 作成したアカウントのプロフィールを登録するタスクです。結果はハンドラーのスレッドで通知されます。
 */
public final class ProfileRegisterTask {

    private static final String TAG = ProfileRegisterTask.class.getSimpleName();

    private final SessionContext session;
    private final Handler handler;
    private final String userSession;
    private final UserProfile profile;
    /**
     * Mutable and read on the handler's thread, not on the worker thread.
     */
    private Listener listener;

    public ProfileRegisterTask(SessionContext session, Handler handler, String userSession, UserProfile profile) {
        this.session = session;
        this.handler = handler;
        this.userSession = userSession;
        this.profile = profile;
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    public final void execute() {
        // Each call starts a new thread, so calling execute twice sends the profile twice.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiException.ApiErrorCode error = null;
                try {
                    // Only ApiException is caught, and its error code becomes what onError
                    // receives.
                    new LoginApiClientImpl(new RequestContext(), session).registerProfile(userSession, profile);
                } catch (ApiException e) {
                    Logger.e(TAG, e.getMessage(), e);
                    error = e.getErrorCode();
                }
                final ApiException.ApiErrorCode errorCode = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener == null) {
                            return;
                        }
                        // Success is judged only by the absence of an ApiException.
                        if (errorCode == null) {
                            listener.onSuccess();
                        } else {
                            listener.onError(errorCode);
                        }
                    }
                });
            }
        }).start();
    }

    public interface Listener {

        void onSuccess();

        void onError(ApiException.ApiErrorCode error);
    }
}
