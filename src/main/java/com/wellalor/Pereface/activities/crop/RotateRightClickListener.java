/*
 * Click handler that rotates the cropper's image by +90 degrees, the direction opposite to
 * RotateLeftClickListener, through the activity's public cropImageView.
 */
package com.wellalor.Pereface.activities.crop;

import android.view.View;

public class RotateRightClickListener implements View.OnClickListener {
    private ImageCropActivity activity;

    RotateRightClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.cropImageView.rotateImage(90);
    }
}
