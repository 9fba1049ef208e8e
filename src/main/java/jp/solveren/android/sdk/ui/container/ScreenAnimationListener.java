/*
 * Relays the start and end of the opening animation to the screen's ScreenListener. The field is
 * read at event time, so a listener set after construction is still reached. Repeats are ignored.
 */
package jp.solveren.android.sdk.ui.container;

import android.view.animation.Animation;

final class ScreenAnimationListener
    implements Animation.AnimationListener
{

	final ViewFlipperScreen screen;

	ScreenAnimationListener( ViewFlipperScreen screen )
	{
		this.screen = screen;
	}



	@Override
	public final void onAnimationEnd( Animation animation )
	{
		if ( screen.screenListener != null ) {
			screen.screenListener.onScreenShowFinished();
		}
	}



	@Override
	public final void onAnimationRepeat( Animation animation )
	{
		// 未使用
	}



	@Override
	public final void onAnimationStart( Animation animation )
	{
		if ( screen.screenListener != null ) {
			screen.screenListener.onScreenShowStarted();
		}
	}
}
