/*
 * Starts the camera flow on click: the title views hide with a transition, and a
 * CameraLaunchRunnable opens the camera afterwards.
 */
package com.wellalor.Pereface.activities.title;

import android.view.View;

final class CameraClickListener implements View.OnClickListener {
    final TitleActivity activity;

    CameraClickListener(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        TitleActivity.hideViewsAndRun(activity, new CameraLaunchRunnable(this));
    }
}
