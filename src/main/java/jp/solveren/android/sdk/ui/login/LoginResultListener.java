package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.model.api.account.LoginResponse;
import jp.solveren.android.sdk.model.common.error.ApiErrorCode;
import jp.solveren.android.sdk.ui.account.LoginTask;
import jp.solveren.android.sdk.ui.dialog.ErrorDialogs;

final class LoginResultListener
    implements LoginTask.Listener
{

	final LoginCallback parent;

	LoginResultListener( LoginCallback parent )
	{
		this.parent = parent;
	}



	@Override
	public final void onLoggedIn( final LoginResponse response )
	{
		parent.host.accountCreateView.hideProgress();
		parent.host.addScreen( parent.host.createLoginResultView(
			response,
			parent.listener ) );
	}



	@Override
	public final void onLoginFailed( final ApiErrorCode error )
	{
		parent.host.accountCreateView.hideProgress();
		ErrorDialogs.create(
			parent.host.context,
			parent.host.session,
			error ).show();
	}
}
