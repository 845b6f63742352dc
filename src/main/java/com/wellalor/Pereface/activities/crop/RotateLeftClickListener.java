/*
 * Click handler that rotates the cropper's image by -90 degrees, the direction opposite to
 * RotateRightClickListener, through the activity's public cropImageView.
 */
package com.wellalor.Pereface.activities.crop;

import android.view.View;

public class RotateLeftClickListener implements View.OnClickListener {
    private ImageCropActivity activity;

    RotateLeftClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.cropImageView.rotateImage(-90);
    }
}
