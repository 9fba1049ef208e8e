/*
 * Maps each link on the about view to pushing the matching host screen (license, account rules or
 * posting terms) onto the stack.
 */
package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.aboutniconico.AboutNiconicoView;

final class ActionListener
    implements AboutNiconicoView.AboutNiconicoViewListener
{

	final LoginFlowView host;

	ActionListener( LoginFlowView host )
	{
		this.host = host;
	}



	@Override
	public final void onLicenseClick()
	{
		host.addScreen( host.licenseView );
	}



	@Override
	public final void onTermsOfServiceClick()
	{
		host.addScreen( host.accountRulesView );
	}



	@Override
	public final void onTermsOfPostingClick()
	{
		host.addScreen( host.termsView );
	}
}
