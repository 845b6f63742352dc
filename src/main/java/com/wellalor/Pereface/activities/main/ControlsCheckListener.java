/*
 * Forwards the head-movement switch's new state straight to MainActivity.
 */
package com.wellalor.Pereface.activities.main;

import android.widget.CompoundButton;

/**
 * The head-movement switch turns the head animation on and off.
 */
final class ControlsCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ControlsView controlsView;

    ControlsCheckListener(ControlsView controlsView) {
        this.controlsView = controlsView;
    }

    /**
     * The view's context is cast to MainActivity, so this listener works only on views hosted by
     * that activity; any other context throws ClassCastException.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        ((MainActivity) controlsView.getContext()).onHeadMovementChanged(isChecked);
    }
}
