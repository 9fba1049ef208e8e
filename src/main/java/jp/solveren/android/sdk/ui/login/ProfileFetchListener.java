/*
 * Runs when the OAuth action log call ends. On success it runs an AccessTokenTask with the stored
 * code and an ApiClient on the session, and reports to AuthErrorListener. On error it shows an
 * ErrorDialog whose click opens the error view, so the token step runs only after logging
 * succeeds.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.app.ActionLogTask;
import jp.solveren.android.sdk.domain.api.ApiClient;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.webview.AccessTokenTask;

final class ProfileFetchListener
    implements ActionLogTask.Callback
{

	final OAuthListener parent;
	final String token;

	ProfileFetchListener( OAuthListener parent, String token )
	{
		this.parent = parent;
		this.token = token;
	}



	@Override
	public final void onSuccess()
	{
		final AccessTokenTask fetchTask = new AccessTokenTask(
			parent.host.session,
			new Handler(),
			token,
			new ApiClient<>(
				parent.host.session ) );
		fetchTask.setListener( new AuthErrorListener( this ) );
		fetchTask.execute();
	}



	@Override
	public final void onError( final ApiErrorCode error )
	{
		ErrorDialog.create(
			parent.host.context,
			parent.host.session,
			error,
			new DialogClickListener( this ) )
			.show();
	}
}
