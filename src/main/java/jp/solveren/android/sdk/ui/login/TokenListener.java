/*
 * Handles the profile edit screen. Retry unwinds the stack to the login view. Submit shows the
 * view's loading state and then logs a profile login action, with LoginSuccessCallback receiving
 * the user session string and the profile to continue afterwards.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.backend.api.log.LoginActionLog;
import jp.solveren.android.sdk.core.model.account.profile.UserProfile;
import jp.solveren.android.sdk.ui.account.profile.ProfileEditView;
import jp.solveren.android.sdk.ui.webview.OAuthWebView;

final class TokenListener
    implements ProfileEditView.Listener
{

	final LoginFlowView host;
	final ProfileEditView view;
	final OAuthWebView.SdkOAuthWebViewListener listener;

	TokenListener( LoginFlowView host, ProfileEditView view, OAuthWebView.SdkOAuthWebViewListener listener )
	{
		this.host = host;
		this.view = view;
		this.listener = listener;
	}



	@Override
	public final void onRetry()
	{
		host.showViewAt( host.loginView );
	}



	@Override
	public final void onProfileSubmit( final String userSession, final UserProfile profile )
	{
		// The loading state is shown before the task is created, so progress covers the log
		// request and whatever LoginSuccessCallback does next.
		view.showLoading();
		final ActionLogTask fetchTask = new ActionLogTask(
			host.context,
			host.session,
			new LoginActionLog( LoginActionLog.Type.PROFILE ),
			new Handler() );
		fetchTask.setCallback( new LoginSuccessCallback(
			this,
			userSession,
			profile ) );
		fetchTask.execute();
	}
}
