package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.app.FetchTask;
import jp.solveren.android.sdk.model.api.fetch.FetchTarget;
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
		final FetchTask fetchTask = new FetchTask(
			host.context,
			host.session,
			new FetchTarget(
				FetchTarget.Kind.OAUTH ),
			new Handler() );
		fetchTask.setListener( new ProfileFetchListener( this, token ) );
		fetchTask.execute();
	}
}
