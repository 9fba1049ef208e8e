/*
 * Click handler for the ErrorDialog in ProfileFetchListener.onError; any click, whatever the
 * button, pushes the host's error view.
 */
package jp.solveren.android.sdk.ui.login;

import android.content.DialogInterface;

final class DialogClickListener
    implements DialogInterface.OnClickListener
{

	final ProfileFetchListener parent;

	DialogClickListener( ProfileFetchListener parent )
	{
		this.parent = parent;
	}



	@Override
	public final void onClick( final DialogInterface dialog, final int which )
	{
		parent.parent.host.showErrorView();
	}
}
