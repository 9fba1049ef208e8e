/*
 * Dialog click handler that clears the login view's inputs through the container's outer
 * reference; it ignores which button was pressed.
 */
package jp.solveren.android.sdk.ui.login;

import android.content.DialogInterface;

final class DismissClickListener
    implements DialogInterface.OnClickListener
{

	final LoginViewListenerImpl container;

	DismissClickListener( LoginViewListenerImpl container )
	{
		this.container = container;
	}



	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		container.outer.loginView.clearInputs();
	}
}
