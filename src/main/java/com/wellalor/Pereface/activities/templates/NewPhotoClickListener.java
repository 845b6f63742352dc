/*
 * Handles taps on the "new photo" cell. Unless the activity is already busy, it marks the activity
 * busy and not ready, then starts the exit animation, which posts navigation to the title screen.
 */
package com.wellalor.Pereface.activities.templates;

import android.view.View;

class NewPhotoClickListener implements View.OnClickListener {
    final TemplateSelectionActivity activity;

    NewPhotoClickListener(TemplateSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The busy check drops repeated taps until onResume clears the flag.
        if (!activity.busy) {
            activity.ready = false;
            activity.busy = true;

            TemplateSelectionActivity.animateOut(activity, new NavigateToTitleRunnable(this));
        }
    }
}
