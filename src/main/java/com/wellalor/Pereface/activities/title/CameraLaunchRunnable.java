/*
 * Delayed step of the camera click, posted by hideViewsAndRun, which calls openCamera on the
 * activity held by its click listener.
 */
package com.wellalor.Pereface.activities.title;

final class CameraLaunchRunnable implements Runnable {
    private CameraClickListener clickListener;

    CameraLaunchRunnable(CameraClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public final void run() {
        clickListener.activity.openCamera();
    }
}
