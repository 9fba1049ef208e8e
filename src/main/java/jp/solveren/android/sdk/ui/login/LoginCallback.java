/*
 * Handles the account-create form. The terms link pushes the account rules screen, and cancel pops
 * the current screen. Create validates the input locally and then runs a LoginTask, whose result
 * goes to LoginResultListener. The OAuth listener is kept only so it can be passed on to the
 * profile screen built after a successful login.
 */
package jp.solveren.android.sdk.ui.login;

import android.os.Handler;

import jp.solveren.android.sdk.ui.account.LoginTask;
import jp.solveren.android.sdk.ui.accountcreate.view.AccountCreateBasicInformationView;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;
import jp.solveren.android.sdk.ui.webview.OAuthWebView;

final class LoginCallback
    implements AccountCreateBasicInformationView.Listener
{

	final LoginFlowView host;
	final OAuthWebView.SdkOAuthWebViewListener listener;

	LoginCallback( LoginFlowView host, OAuthWebView.SdkOAuthWebViewListener listener )
	{
		this.host = host;
		this.listener = listener;
	}



	@Override
	public final void onTermsOfService()
	{
		host.addScreen( host.accountRulesView );
	}



	@Override
	public final void onCreateAccount( final String email, final String nickname )
	{
		// 入力値のチェック
		try
		{
			LoginTask.validate( email, nickname );
		}
		catch ( final LoginTask.InvalidInputException e )
		{
			ErrorDialog.create(
				host.context,
				host.session,
				e.getError() ).show();
			// Invalid input stops here, so no progress is shown and no task is started.
			return;
		}

		// ログイン認証処理
		host.accountCreateView.showProgress();
		final LoginTask task = new LoginTask(
			host.session,
			new Handler(),
			email,
			nickname );
		task.setListener( new LoginResultListener( this ) );
		task.execute();
	}



	@Override
	public final void onCancel()
	{
		host.goBack();
	}
}
