/*
 * Delayed step of the gallery click, posted by hideViewsAndRun, which opens the image picker
 * through the activity held by its click listener.
 */
package com.wellalor.Pereface.activities.title;

final class GalleryLaunchRunnable implements Runnable {
    private GalleryClickListener clickListener;

    GalleryLaunchRunnable(GalleryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        clickListener.activity.openGallery(clickListener.activity);
    }
}
