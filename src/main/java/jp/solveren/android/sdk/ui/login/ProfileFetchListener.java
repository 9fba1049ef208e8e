package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.app.FetchTask;
import jp.solveren.android.sdk.domain.repository.SessionRepository;
import jp.solveren.android.sdk.model.common.error.ApiErrorCode;
import jp.solveren.android.sdk.ui.dialog.ErrorDialogs;
import jp.solveren.android.sdk.ui.webview.AccessTokenTask;

final class ProfileFetchListener
    implements FetchTask.Listener
{

	final OAuthListener parent;
	final String token;

	ProfileFetchListener( OAuthListener parent, String token )
	{
		this.parent = parent;
		this.token = token;
	}



	@Override
	public final void onFetchComplete()
	{
		final AccessTokenTask fetchTask = new AccessTokenTask(
			parent.host.session,
			new Handler(),
			token,
			new SessionRepository<>(
				parent.host.session ) );
		fetchTask.setListener( new AuthErrorListener( this ) );
		fetchTask.execute();
	}



	@Override
	public final void onFetchError( final ApiErrorCode error )
	{
		ErrorDialogs.create(
			parent.host.context,
			parent.host.session,
			error,
			new DialogClickListener( this ) )
			.show();
	}
}
