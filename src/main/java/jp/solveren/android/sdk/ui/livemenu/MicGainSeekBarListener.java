/*
 * Forwards slider moves to the LiveMenuView's listener as onVolumeChanged with the raw progress;
 * the touch start and stop callbacks do nothing.
 */
package jp.solveren.android.sdk.ui.livemenu;

import android.widget.SeekBar;

/**
 * Tells the listener the microphone gain the user slides to, 0 to 100.
 */
final class MicGainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final LiveMenuView view;

    MicGainSeekBarListener(LiveMenuView view) {
        this.view = view;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded, so a progress set from code does not echo back as a
        // change.
        if (fromUser && view.listener != null) {
            view.listener.onVolumeChanged(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
