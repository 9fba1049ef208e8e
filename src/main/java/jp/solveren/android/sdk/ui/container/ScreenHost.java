/*
 * The contract PopupContainer uses: it sets listeners, uses the ViewAnimator as the popup content,
 * and calls show() after displaying it.
 */
package jp.solveren.android.sdk.ui.container;

import android.widget.ViewAnimator;

import jp.solveren.android.sdk.app.GpuNameReporter;

public interface ScreenHost
{

	void setScreenListener( GpuNameReporter.ScreenListener listener );



	void setDismissListener( PopupContainer.PopupShowCallback listener );



	ViewAnimator getViewAnimator();



	void show();
}
