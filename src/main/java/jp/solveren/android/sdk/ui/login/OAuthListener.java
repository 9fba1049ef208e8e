/*
 * Reacts to the OAuth web view. Retry unwinds the stack to the login view. Authorization logs an
 * OAuth login action through ActionLogTask and hands the received code to ProfileFetchListener,
 * which continues once that call ends.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.backend.api.log.LoginActionLog;
import jp.solveren.android.sdk.ui.webview.OAuthWebView;

final class OAuthListener
    implements OAuthWebView.SdkOAuthWebViewListener
{

	final LoginFlowView host;

	OAuthListener( LoginFlowView host )
	{
		this.host = host;
	}



	@Override
	public final void onRetry()
	{
		host.showViewAt( host.loginView );
	}



	@Override
	public final void onAuthorized( final String token )
	{
		final ActionLogTask fetchTask = new ActionLogTask(
			host.context,
			host.session,
			new LoginActionLog(
				LoginActionLog.Type.OAUTH ),
			new Handler() );
		fetchTask.setCallback( new ProfileFetchListener( this, token ) );
		fetchTask.execute();
	}
}
