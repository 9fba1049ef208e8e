package jp.solveren.android.sdk.ui.login;

import jp.solveren.android.sdk.ui.menu.LoginMenuView;

final class ActionListener
    implements LoginMenuView.Listener
{

	final LoginFlowView host;

	ActionListener( LoginFlowView host )
	{
		this.host = host;
	}



	@Override
	public final void onLoginSelected()
	{
		host.addScreen( host.licenseView );
	}



	@Override
	public final void onSignUpSelected()
	{
		host.addScreen( host.settingsView );
	}



	@Override
	public final void onHelpSelected()
	{
		host.addScreen( host.profileView );
	}
}
