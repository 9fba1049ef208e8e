/*
 * A guarded click handler for the LiveMenuView camera toggle, which acts only when the
 * ClickCondition lets the click through. While cameraUseForbidden is set, it forces the toggle off
 * and shows the forbidden message for liveContext. Otherwise it reports onCameraToggled to the
 * view's listener, if one is set.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.content.Context;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

/**
 * The camera toggle: while the camera is forbidden it says so and stays off.
 */
final class CameraToggleAction extends GuardedClickListener {
    final LiveMenuView view;
    final Context context;
    final SessionContext liveContext;

    CameraToggleAction(LiveMenuView view, ClickCondition condition, Context context, SessionContext liveContext) {
        super(condition);
        this.view = view;
        this.context = context;
        this.liveContext = liveContext;
    }

    @Override
    protected void onClickAllowed() {
        if (view.cameraUseForbidden) {
            // Forces the toggle back to off, whatever the tap did to it, before the dialog
            // appears.
            view.cameraToggle.setChecked(false);
            DialogFactory.create(context, liveContext, R.string.niconico_sdk_prefix_livemenuview_camera_use_forbidden).show();
        } else if (view.listener != null) {
            view.listener.onCameraToggled();
        }
    }
}
