/*
 * Delivers the session string from LoginTask's background work to its result listener on the
 * handler's thread.
 */
package jp.solveren.android.sdk.ui.login;

final class SessionResultRunnable implements Runnable {
    final LoginTask outer;
    final String session;

    SessionResultRunnable(LoginTask outer, String session) {
        this.outer = outer;
        this.session = session;
    }

    @Override
    public final void run() {
        outer.listener.onLoginSuccess(session);
    }
}
