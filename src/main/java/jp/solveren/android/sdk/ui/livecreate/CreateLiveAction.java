/*
 * Turns a create-live click into a request. It reads the form's title, description, switches and
 * toggles, then validates title and description. On success it saves media settings, hides the
 * keyboard, shows the loading view and hands the collected choices to the form's listener. A
 * validation failure shows an error dialog with the validator's code and sends nothing.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.view.View;
import android.widget.EditText;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.program.AudienceType;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.ui.GuardedClickListener;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class CreateLiveAction extends GuardedClickListener {
    final LiveCreateFormView owner;

    CreateLiveAction(LiveCreateFormView owner, GuardedClickListener.ClickCondition callback) {
        super(callback);
        this.owner = owner;
    }

    @Override
    protected final void onClickAllowed() {
        // Without a listener no field is read and no dialog can appear.
        if (owner.listener == null) {
            return;
        }
        final EditText liveTitleEdit = (EditText)owner.findViewById(R.id.livenicoandroid_sdk_create_live_title_edit);
        final SdkToggleButton cameraToggle = (SdkToggleButton)owner.findViewById(R.id.nicoandroid_sdk_create_live_camera_toggle);
        Switch useTimeshiftSwitch = (Switch)owner.findViewById(R.id.niconico_sdk_prefix_livecreateview_use_timeshift_switch);
        Switch permittedAudienceSwitch = (Switch)owner.findViewById(R.id.niconico_sdk_prefix_livecreateview_permitted_audience_switch);

        String title = liveTitleEdit.getText().toString();
        String description = owner.descriptionEdit.getText().toString();
        try {
            LiveInputValidator.validateTitleAndDescription(title, description);
        } catch (LiveInputValidator.ValidationException validationException) {
            ErrorDialog.create(owner.getContext(), owner.client, validationException.getErrorCode()).show();
            return;
        }

        Community ch = owner.detailView.getCurrentLiveCommunity();
        boolean useTimeshift = useTimeshiftSwitch.isChecked();
        List<AudienceType> permittedContent = new ArrayList<>();
        // The camera counts only if its toggle is on and the toggle is actually on screen, since
        // isShown also needs every ancestor to be visible.
        boolean useCameraAndMic = cameraToggle.isOn() && cameraToggle.isShown();
        boolean postToSns = owner.client.getFeatures().isSnsPostEnabled() && owner.twitterToggle.isOn();

        // Exactly one audience type goes in the list: COMMUNITY_USER when the switch is checked,
        // NICONICO_USER otherwise.
        if (permittedAudienceSwitch.isChecked()) {
            permittedContent.add(AudienceType.COMMUNITY_USER);
        } else {
            permittedContent.add(AudienceType.NICONICO_USER);
        }

        owner.saveMediaSettings();
        owner.hideKeyboard();

        // The loading view is shown before the callback, and nothing here hides it again.
        owner.loadingView.setVisibility(View.VISIBLE);
        // The last argument is true only while the detail view is visible.
        owner.listener.onCreateLive(ch, title, description, permittedContent, useTimeshift, useCameraAndMic, postToSns, owner.detailView.getVisibility() == View.VISIBLE);
    }
}
