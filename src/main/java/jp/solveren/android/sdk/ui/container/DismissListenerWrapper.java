/*
 * Wraps a popup's dismiss listener: the caller's listener, if any, runs first, and then a
 * DismissNotifyTask is posted to the popup's handler, but only when the popup has a callback set.
 */
package jp.solveren.android.sdk.ui.container;

import android.widget.PopupWindow;

final class DismissListenerWrapper
    implements PopupWindow.OnDismissListener
{

	final PopupContainer popup;
	final PopupWindow.OnDismissListener listener;

	DismissListenerWrapper( PopupContainer popup, PopupWindow.OnDismissListener listener )
	{
		this.popup = popup;
		this.listener = listener;
	}



	@Override
	public final void onDismiss()
	{
		if ( listener != null ) {
			listener.onDismiss();
		}

		if ( popup.callback != null ) {
			popup.handler.post( new DismissNotifyTask( this ) );
		}
	}
}
