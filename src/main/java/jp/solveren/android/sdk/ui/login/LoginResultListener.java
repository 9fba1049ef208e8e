/*
 * Receives the LoginTask outcome for LoginCallback. Both outcomes first hide the progress shown
 * before the task ran. Success pushes a profile screen built from the response and the saved OAuth
 * listener, and failure shows an ErrorDialog.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.core.api.account.AccountCreateBasicInformation;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.ui.account.LoginTask;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LoginResultListener
    implements LoginTask.Listener
{

	final LoginCallback parent;

	LoginResultListener( LoginCallback parent )
	{
		this.parent = parent;
	}



	@Override
	public final void onLoggedIn( final AccountCreateBasicInformation response )
	{
		parent.host.accountCreateView.hideProgress();
		parent.host.addScreen( parent.host.createAccountCreateProfileView(
			response,
			parent.listener ) );
	}



	@Override
	public final void onLoginFailed( final ApiErrorCode error )
	{
		parent.host.accountCreateView.hideProgress();
		ErrorDialog.create(
			parent.host.context,
			parent.host.session,
			error ).show();
	}
}
