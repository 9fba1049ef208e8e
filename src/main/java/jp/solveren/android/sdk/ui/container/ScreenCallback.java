/*
 * Forwards ErrorView events to the owning screen. A close request goes to the ScreenListener. A
 * dismissal notifies the state listener first and then the ScreenListener, and each is skipped
 * when null.
 */
package jp.solveren.android.sdk.ui.container;

import jp.solveren.android.sdk.ui.error.ErrorView;

final class ScreenCallback
    implements ErrorView.Listener
{

	final ViewFlipperScreen screen;

	ScreenCallback( ViewFlipperScreen screen )
	{
		this.screen = screen;
	}



	@Override
	public final void onCloseRequested()
	{
		if ( screen.screenListener != null ) {
			screen.screenListener.onScreenCloseRequested();
		}
	}



	@Override
	public final void onDismissed()
	{
		if ( screen.stateListener != null ) {
			screen.stateListener.onClose();
		}
		if ( screen.screenListener != null ) {
			screen.screenListener.onScreenClosed();
		}
	}
}
