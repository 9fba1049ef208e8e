/*
 * Turns CreateLiveTask events into changes on the form. Editing is unlocked or locked, the saved
 * community is preselected, and a returned program switches the form to resume mode once its
 * client ID matches the reporter's. It also ends the initial load, hides the loading view when the
 * task finishes, and routes errors through the form's shared requesting latch so that a single
 * dialog appears.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.widget.EditText;

import java.util.List;

import jp.solveren.android.sdk.R;
import jp.solveren.android.sdk.app.GpuNameReporter;
import jp.solveren.android.sdk.program.Program;
import jp.solveren.android.sdk.core.api.live.community.Community;
import jp.solveren.android.sdk.core.common.ApiException.ApiErrorCode;
import jp.solveren.android.sdk.model.session.state.live.LiveSettings;
import jp.solveren.android.sdk.ui.dialog.ErrorDialog;

final class LiveDetailCallback implements CreateLiveTask.CreateListener {
    final LiveCreateFormView owner;

    LiveDetailCallback(final LiveCreateFormView owner) {
        this.owner = owner;
    }

    @Override
    public final void onCreateStart() {
        // Refills the fields before unlocking them, which undoes the locking that onOverlapStart
        // applied earlier.
        owner.populateForm();
        final EditText titleText = (EditText) owner.findViewById(R.id.livenicoandroid_sdk_create_live_title_edit);
        titleText.setEnabled(true);
        owner.twitterToggle.setEnabled(true);
        final SdkToggleButton facebookToggle = (SdkToggleButton) owner.findViewById(R.id.live_create_view_facebook);
        facebookToggle.setEnabled(true);
        owner.detailView.enableEditing();
    }

    @Override
    public final void onCommunityListReady(final List<Community> communities) {
        final LiveSettings settings = owner.client.getLiveSettingStore().load();
        // indexOf compares with equals. A saved community that is missing from the list, or none
        // saved, gives -1, which falls back to the first entry; a saved community in third place
        // gives index 2.
        final int defaultIndex = communities.indexOf(settings.getCommunity());
        owner.detailView.selectCommunity(communities, defaultIndex < 0 ? 0 : defaultIndex);
    }

    @Override
    public final void onLiveCreated(final Program program) {
        final GpuNameReporter reporter = GpuNameReporter.getInstance();
        // Resume is refused when the reporter has no client ID or its ID differs from the
        // program's. The dialog's button then asks the host to reset instead.
        if ((reporter.getClientId() == null) || (!reporter.getClientId().equals(program.getClientId()))) {
            ErrorDialog.create(owner.context, owner.client, ApiErrorCode.LIVE_CLIENT_ID_MISMATCH_ERROR,
                    new ClientIdMismatchDialogListener(this)).show();
            return;
        }
        // setUpResume runs first, so the title that setLiveDetailInformation writes is not stored
        // by saveSettings, because resuming is already set.
        owner.setUpResume(program.getId());
        owner.setLiveDetailInformation(program);
    }

    @Override
    public final void onError(final ApiErrorCode errorCode) {
        if (!owner.requesting) {
            owner.requesting = true;
            ErrorDialog.create(owner.context, owner.client, errorCode, new CancelDialogListener(owner))
                    .setNegativeButton(R.string.niconico_sdk_prefix_livecreateview_setting, new ConfirmClickListener(owner)).show();
        }
    }

    @Override
    public final void onOverlapStart() {
        final EditText titleText = (EditText) owner.findViewById(R.id.livenicoandroid_sdk_create_live_title_edit);
        // The title is greyed with the label color as well as disabled.
        titleText.setTextColor(owner.getResources().getColor(R.color.niconico_sdk_prefix_label));
        titleText.setEnabled(false);
        owner.twitterToggle.setEnabled(false);
        final SdkToggleButton facebookToggle = (SdkToggleButton) owner.findViewById(R.id.live_create_view_facebook);
        facebookToggle.setEnabled(false);
        owner.detailView.disableEditing();
    }

    @Override
    public final void onPrepared() {
        // From now on, LiveLoginCallback only hides the loading view on later showings instead of
        // fetching again.
        owner.initialLoad = false;
    }

    @Override
    public final void onFinish() {
        owner.hideLoading();
    }
}
