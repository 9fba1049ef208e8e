/*
 * Base for a popup flow whose screens stack as children of one ViewAnimator. Subclasses build the
 * first screen in createView(). Later screens are pushed with addScreen, popped with goBack, or
 * unwound to an earlier one with showViewAt, and each step sets forward or back animations before
 * it changes the displayed child. show() updates the session's display state, registers
 * navigation, adds the first screen and plays the opening animation. ScreenAnimationListener and
 * ScreenCallback read the screenListener and stateListener fields.
 */
package jp.solveren.android.sdk.ui.container;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.infrastructure.Logger;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.model.common.state.DisplayState;
import jp.solveren.android.sdk.ui.error.ErrorView;

abstract public class ViewFlipperScreen
    implements ScreenHost
{

	private static final String TAG = ViewFlipperScreen.class.getSimpleName();

	public final Context context;

	public final SessionContext session;

	public final ViewAnimator viewAnimator;

	protected GpuNameReporter.ScreenListener screenListener;

	protected PopupContainer.PopupShowCallback stateListener;



	protected ViewFlipperScreen( final Context context, final SessionContext session )
	{
		this.context = context;
		this.session = session;
		viewAnimator = new ViewHostListener( context, new ViewHostCallback( this ) );
	}



	@Override
	public final void setScreenListener( final GpuNameReporter.ScreenListener listener )
	{
		this.screenListener = listener;
	}



	@Override
	public final void setDismissListener( final PopupContainer.PopupShowCallback listener )
	{
		stateListener = listener;
	}



	/**
	 * Called only from show(), and its result becomes the first child of the stack.
	 */
	public abstract View createView();



	/**
	 * The flow's own back: the back key and the navigation run it.
	 */
	protected abstract void onBackPressed();



	/**
	 * Earlier screens stay as children, so goBack can return to them.
	 */
	public final void addScreen( final View view )
	{
		viewAnimator.addView( view );
		viewAnimator.setInAnimation( ScreenAnimations.forwardIn() );
		viewAnimator.setOutAnimation( ScreenAnimations.forwardOut() );
		viewAnimator.showNext();
	}



	public final void showErrorView()
	{
		viewAnimator.setInAnimation( ScreenAnimations.forwardIn() );
		viewAnimator.setOutAnimation( ScreenAnimations.overlayOut() );
		final ErrorView errorView = new ErrorView( context );
		errorView.setLayoutParams( new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			200 ) );
		errorView.setListener( new ScreenCallback( this ) );
		viewAnimator.addView( errorView );
		viewAnimator.showNext();
	}



	public final void goBack()
	{
		// The current view is captured before showPrevious moves the display, so the child removed
		// afterwards is the one that was on screen.
		final View current = viewAnimator.getCurrentView();

		final int currentIndex = viewAnimator.indexOfChild( current );

		// With no children, getCurrentView gives null and indexOfChild returns -1, so an empty
		// stack only logs a warning.
		if ( currentIndex < 0 ) {
			Logger.postReleaseWarn( "jumpToPrev failed. could not get the index of current view." );
			return;
		}

		viewAnimator.setInAnimation( ScreenAnimations.backIn() );
		viewAnimator.setOutAnimation( ScreenAnimations.backOut() );
		viewAnimator.showPrevious();
		viewAnimator.removeView( current );
	}



	@Override
	public final ViewAnimator getViewAnimator()
	{
		return viewAnimator;
	}



	public final void showViewAt( final View view )
	{
		final int index = viewAnimator.indexOfChild( view );

		if ( index < 0 ) {
			Logger.postReleaseWarn( "jumpToPrev failed. specified view not exist." );
			return;
		}

		viewAnimator.setInAnimation( ScreenAnimations.backIn() );
		viewAnimator.setOutAnimation( ScreenAnimations.backOut() );
		viewAnimator.setDisplayedChild( index );
		// Example: with four children and the view at index 1, child 1 is shown, then 4 - 2 = 2
		// views are removed from index 2, leaving children 0 and 1; if the view is last, the count
		// is 0 and nothing is removed.
		viewAnimator.removeViews( index + 1, viewAnimator.getChildCount() - ( index + 1 ) );
	}



	@Override
	public final void show()
	{
		// A FIXED display state is kept; any other state becomes SHOWING.
		if ( session.getDisplayStateHolder().getState() != DisplayState.FIXED ) {
			session.getDisplayStateHolder().setState( DisplayState.SHOWING );
		}

		session.getUiController().setNavigation( new ViewHostCallback( this ) );
		final View firstScreen = createView();
		viewAnimator.addView( firstScreen );
		final Animation showAnimation = ScreenAnimations.openIn();
		// Only the opening animation carries this listener, so later screen changes do not report
		// start or finish.
		showAnimation.setAnimationListener( new ScreenAnimationListener( this ) );
		viewAnimator.setInAnimation( showAnimation );
		viewAnimator.showNext();
	}
}
