/*
 * Validates the live description on each text change and shows or hides the form's description
 * errors depending on the result.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.text.Editable;
import android.text.TextWatcher;

final class DescriptionTextWatcher implements TextWatcher {

    private final LiveCreateFormView view;

    DescriptionTextWatcher(final LiveCreateFormView view) {
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        try {
            // Runs on every keystroke, paste or setText, so errors appear while typing, and a
            // passing check clears those shown earlier.
            LiveInputValidator.checkDescription(s.toString());
            view.hideDescriptionErrors();
        } catch (LiveInputValidator.ValidationException ve) {
            view.showDescriptionErrors(ve);
        }
    }

    @Override
    public final void afterTextChanged(final Editable s) {

    }
}
