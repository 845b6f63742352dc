/*
 * Wraps a RoundedImageButton click listener so clicks that come within 100 ms of the last accepted
 * one are dropped; the time is kept in the button's public lastClickTime field.
 */
package com.wellalor.Pereface.activities.ui;

import android.view.View;

final class DebouncedRoundedButtonClickListener implements View.OnClickListener {
    private View.OnClickListener delegate;
    private RoundedImageButton button;

    DebouncedRoundedButtonClickListener(RoundedImageButton button, View.OnClickListener delegate) {
        this.button = button;
        this.delegate = delegate;
    }

    @Override
    public final void onClick(View view) {
        // ignore clicks that follow the last one within 100 ms
        if (System.currentTimeMillis() - this.button.lastClickTime > 100L) {
            delegate.onClick(view);
            // The stamp is taken after the delegate returns, so the window starts when handling
            // ends: if the delegate finishes at 1005, a click at 1090 is dropped and one at 1110
            // passes. Dropped clicks leave the stamp unchanged, and the initial 0 lets the first
            // click through.
            this.button.lastClickTime = System.currentTimeMillis();
        }
    }
}
