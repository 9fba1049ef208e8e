package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.app.FetchTask;
import jp.solveren.android.sdk.model.api.account.ProfileParams;
import jp.solveren.android.sdk.model.api.fetch.FetchTarget;
import jp.solveren.android.sdk.ui.account.view.ProfileFormView;
import jp.solveren.android.sdk.ui.webview.OAuthWebView;

final class TokenListener
    implements ProfileFormView.Listener
{

	final LoginFlowView host;
	final ProfileFormView view;
	final OAuthWebView.SdkOAuthWebViewListener listener;

	TokenListener( LoginFlowView host, ProfileFormView view, OAuthWebView.SdkOAuthWebViewListener listener )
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
	public final void onTokenRequest( final String token, final ProfileParams.Callback callback )
	{
		view.startProgress();
		final FetchTask fetchTask = new FetchTask(
			host.context,
			host.session,
			new FetchTarget( FetchTarget.Kind.PROFILE ),
			new Handler() );
		fetchTask.setListener( new LoginSuccessCallback(
			this,
			token,
			callback ) );
		fetchTask.execute();
	}
}
