/*
 * Starts the gallery flow on click: the title views hide with a transition, and a
 * GalleryLaunchRunnable opens the picker afterwards.
 */
package com.wellalor.Pereface.activities.title;

import android.view.View;

final class GalleryClickListener implements View.OnClickListener {
    final TitleActivity activity;

    GalleryClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TitleActivity.hideViewsAndRun(activity, new GalleryLaunchRunnable(this));
    }
}
