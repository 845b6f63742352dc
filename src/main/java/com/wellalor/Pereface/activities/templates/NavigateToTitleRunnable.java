/*
 * Deferred step that the new-photo click path posts; it opens the title screen for the listener's
 * activity.
 */
package com.wellalor.Pereface.activities.templates;

class NavigateToTitleRunnable implements Runnable {
    private NewPhotoClickListener clickListener;

    NavigateToTitleRunnable(NewPhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        TemplateSelectionActivity.openTitle(clickListener.activity);
    }
}
