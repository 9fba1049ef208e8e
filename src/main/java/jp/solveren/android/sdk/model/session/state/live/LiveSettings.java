package jp.solveren.android.sdk.model.session.state.live;

import jp.solveren.android.sdk.domain.live.create.LiveCreateForm;

/**
 * The live-create form's saved values, with whether its detail section was open.
 */
public interface LiveSettings extends LiveCreateForm {

    /**
     * Adds only the expanded state; the form's values come from LiveCreateForm.
     */
    boolean isDetailExpanded();
}
