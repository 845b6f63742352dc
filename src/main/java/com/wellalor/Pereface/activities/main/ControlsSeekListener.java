/*
 * Forwards seek bar positions the user picks to MainActivity as the voice pitch; touch start and
 * stop are ignored.
 */
package com.wellalor.Pereface.activities.main;

import android.widget.SeekBar;

/**
 * A pitch chosen on the seek bar (0..100) goes to the screen's playback.
 */
final class ControlsSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final ControlsView controlsView;

    ControlsSeekListener(ControlsView controlsView) {
        this.controlsView = controlsView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes made from code report fromUser false and are not forwarded, so setting the bar
        // programmatically doesn't feed back into the activity.
        if (fromUser) {
            ((MainActivity) controlsView.getContext()).setVoicePitch(progress, true);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
