/*
 * Validates the live title on every text change and shows or hides the form's title errors
 * depending on the result.
 */
package jp.solveren.android.sdk.ui.livecreate;

import android.text.Editable;
import android.text.TextWatcher;

final class TitleTextWatcher implements TextWatcher {

    private final LiveCreateFormView view;

    TitleTextWatcher(final LiveCreateFormView view) {
        this.view = view;
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {

    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
        try {
            // Runs on each keystroke, paste or setText, so a passing check also clears errors
            // shown earlier.
            LiveInputValidator.checkTitle(s.toString());
            view.hideTitleErrors();
        } catch (LiveInputValidator.ValidationException ve) {
            view.showTitleErrors(ve);
        }
    }

    @Override
    public final void afterTextChanged(final Editable s) {

    }
}
