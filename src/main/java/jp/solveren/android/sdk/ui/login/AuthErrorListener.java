package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.model.common.error.ApiErrorCode;
import jp.solveren.android.sdk.ui.dialog.ErrorDialogs;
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
	public final void onRetryRequested()
	{
		parent.parent.host.onBackPressed();
	}



	@Override
	public final void onErrorOccurred( final ApiErrorCode error )
	{
		ErrorDialogs.create(
			parent.parent.host.context,
			parent.parent.host.session,
			error ).show();
	}
}
