/*
 * Exposes the live form widgets as a LiveCreateForm, so the setting store can read the current
 * form without a separate copy. Each getter reads its widget at call time. Title and switches come
 * from the views passed in, while the description and community are read through the owning form
 * view.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.widget.EditText;
import android.widget.Switch;

import jp.solveren.android.sdk.domain.live.create.LiveCreateForm;
import jp.solveren.android.sdk.core.api.live.community.Community;

final class LiveCreateFormValues implements LiveCreateForm {
    final LiveCreateFormView liveCreateView;
    final EditText titleEdit;
    final Switch timeshiftSwitch;
    final Switch audienceSwitch;

    LiveCreateFormValues(final LiveCreateFormView liveCreateView, final EditText titleEdit, final Switch timeshiftSwitch,
            final Switch audienceSwitch) {
        this.liveCreateView = liveCreateView;
        this.titleEdit = titleEdit;
        this.timeshiftSwitch = timeshiftSwitch;
        this.audienceSwitch = audienceSwitch;
    }

    @Override
    public final String getTitle() {
        // Returns the text as currently typed, with no validation or truncation here.
        return titleEdit.getText().toString();
    }

    @Override
    public final String getDescription() {
        return liveCreateView.descriptionEdit.getText().toString();
    }

    @Override
    public final boolean isTimeshiftEnabled() {
        return timeshiftSwitch.isChecked();
    }

    @Override
    public final boolean isPermittedAudience() {
        return audienceSwitch.isChecked();
    }

    @Override
    public final Community getCommunity() {
        // Returns whatever community the detail view has selected, which LiveDetailCallback
        // chooses from the fetched list.
        return liveCreateView.detailView.getCurrentLiveCommunity();
    }
}
