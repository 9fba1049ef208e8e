package jp.solveren.android.sdk.ui.livemenu;

import android.widget.SeekBar;

import jp.solveren.android.sdk.R;

/**
 * The quality slider, in five steps from the best video to the best audio: the step's label is
 * shown, and a step the user chooses is told to the listener.
 */
final class PublishBitrateSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    /**
     * LABELS is indexed by progress, so the seek bar must run from 0 to 4. A larger max throws on
     * the lookup.
     */
    private static final int[] LABELS = {
            R.string.niconico_sdk_prefix_livemenuview_audio_quality_lowest,
            R.string.niconico_sdk_prefix_livemenuview_audio_quality_low,
            R.string.niconico_sdk_prefix_livemenuview_audio_quality_medium,
            R.string.niconico_sdk_prefix_livemenuview_audio_quality_high,
            R.string.niconico_sdk_prefix_livemenuview_audio_quality_highest};

    final LiveMenuView view;

    PublishBitrateSeekBarListener(LiveMenuView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The label follows every change, including changes made in code, but only user moves
        // reach the listener.
        view.publishBitrateSupportText.setText(LABELS[progress]);
        if (fromUser && view.listener != null) {
            view.listener.onQualitySelected(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
