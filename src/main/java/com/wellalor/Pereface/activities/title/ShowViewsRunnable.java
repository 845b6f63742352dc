/*
 * Makes the logo and both buttons visible again; TitleActivity posts it with a delay when a camera
 * attempt ends without leaving the screen.
 */
package com.wellalor.Pereface.activities.title;

import android.view.View;

final class ShowViewsRunnable implements Runnable {
    private TitleActivity activity;

    ShowViewsRunnable(TitleActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.logoImageView.setVisibility(View.VISIBLE);
        activity.takePhotoButton.setVisibility(View.VISIBLE);
        activity.choosePhotoButton.setVisibility(View.VISIBLE);
    }
}
