/*
 * Shows a ScreenHost's ViewAnimator in a PopupWindow over the activity's content view. The
 * constructor wires a PopupScreenListener into the screen and installs the dismiss wrapper. show()
 * sets the content, copies the activity's system UI visibility onto it and sizes and places the
 * window from PopupLayoutCalculator. It then makes the window focusable and only then starts the
 * screen. DismissListenerWrapper reads the package-visible handler and callback fields when the
 * popup is dismissed.
 */
package jp.solveren.android.sdk.ui.container;

import android.app.Activity;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.PopupWindow;

import jp.solveren.android.sdk.app.GpuNameReporter;

public final class PopupContainer
    extends PopupWindow
{

	private final Activity activity;
	private final ScreenHost screen;
	final Handler handler;
	GpuNameReporter.PopupCallback callback;



	public PopupContainer(
			final Activity activity,
			final Handler handler,
			final ScreenHost screen )

	{
		super( activity );

		this.activity = activity;
		this.handler = handler;
		this.screen = screen;

		setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN );
		// The ScreenHost shown here keeps one listener, so a later setScreenListener call replaces
		// this one.
		screen.setScreenListener( new PopupScreenListener( this, handler ) );

		// 背景(空にすれば透明になる)
		setOutsideTouchable( true );
		setBackgroundDrawable( null );

		// だれもリスナーに登録していなくても必ずNullポインタ例外の無いようにダミーリスナーをセットしておく
		setOnDismissListener( null );
	}



	public final void show()
	{
		// 現在のシステムUI状態を取得して保持しておく
		final int systemUiVisibility = activity.getWindow().getDecorView().getWindowSystemUiVisibility();

		// ポップアップのコンテンツを設定
		setContentView( screen.getViewAnimator() );

		// システムUI状態をポップアップにも反映する
		getContentView().setSystemUiVisibility( systemUiVisibility );
		getContentView().setOnSystemUiVisibilityChangeListener( new SystemUiVisibilityKeeper(
			this,
			systemUiVisibility ) );

		// 表示位置を取得
		final PopupLayout points = PopupLayoutCalculator.calculate( activity );

		// ポップアップを設定
		setWindowLayoutMode( points.getWidth(), points.getHeight() );
		setWidth( points.getWidth() );
		setHeight( points.getHeight() );

		// ポップアップを表示
		showAtLocation(
			(android.view.View) activity.findViewById( android.R.id.content ),
			points.getGravity(),
			points.getX(),
			points.getY() );

		// 入力を受け付ける
		setFocusable( true );
		// update() is needed so that the focusable flag, changed after showAtLocation, takes
		// effect on the window that is already showing.
		update();

		screen.show();
	}



	public final void setCallback( final GpuNameReporter.PopupCallback callback )
	{
		this.callback = callback;
	}



	public final void setScreenListener( final GpuNameReporter.ScreenListener listener )
	{
		screen.setScreenListener( listener );
	}



	@Override
	public final void setOnDismissListener( PopupWindow.OnDismissListener listener )
	{
		// A null listener is wrapped as well, so the callback notification is still posted
		// whatever the caller passes.
		super.setOnDismissListener( new DismissListenerWrapper( this, listener ) );
	}



	public interface PopupShowCallback
	{

		void onClose();
	}
}
