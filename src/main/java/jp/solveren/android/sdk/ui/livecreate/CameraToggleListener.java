/*
 * Stops the camera toggle from turning on when the form view marks camera use as forbidden, shows
 * an explanatory dialog and switches the toggle back off.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.content.Context;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.core.session.SessionContext;
import jp.solveren.android.sdk.ui.dialog.DialogFactory;

final class CameraToggleListener implements SdkToggleButton.OnToggleListener {

    private final LiveCreateFormView view;
    private final Context context;
    private final SessionContext account;

    CameraToggleListener(final LiveCreateFormView view, final Context context, final SessionContext account) {
        this.view = view;
        this.context = context;
        this.account = account;
    }

    @Override
    public final void onToggled(final SdkToggleButton button, final boolean checked) {
        // Only the change from off to on is checked; turning the camera off always passes.
        if (checked && view.cameraUseForbidden) {
            DialogFactory.create(context, account, R.string.niconico_sdk_prefix_livecreateview_camera_use_forbidden)
                    .show();
            // If this call re-enters onToggled, checked is false, so no second dialog appears.
            button.setChecked(false);
        }
    }
}
