/*
 * Runs the title screen's button text fitting once, after the first global layout has given the
 * text views real sizes, then unregisters itself.
 */
package com.wellalor.Pereface.activities.title;

import android.view.ViewTreeObserver;

final class ButtonsLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private TitleActivity activity;

    ButtonsLayoutListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        TitleActivity.fitButtonTexts(activity);
        ViewTreeObserver obs = activity.takePhotoButton.getViewTreeObserver();
        // Removing itself keeps later layout passes from refitting the texts.
        obs.removeOnGlobalLayoutListener(this);
    }
}
