/*
 * Last step of the OAuth login chain. A successful login runs the host's onBackPressed through the
 * ProfileFetchListener and OAuthListener references, and a failure shows an ErrorDialog for the
 * code.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.webview.AccessTokenTask;

final class AuthErrorListener
    implements AccessTokenTask.Listener
{

	final ProfileFetchListener parent;

	AuthErrorListener( ProfileFetchListener parent )
	{
		this.parent = parent;
	}



	@Override
	public final void onLoggedIn()
	{
		parent.parent.host.onBackPressed();
	}



	@Override
	public final void onErrorOccurred( final ApiErrorCode error )
	{
		ErrorDialog.create(
			parent.parent.host.context,
			parent.parent.host.session,
			error ).show();
	}
}
