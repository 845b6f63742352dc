/*
 * Click handler for the crop screen's done button: it starts the asynchronous save and stores the
 * returned target Uri, or null if starting failed, on the activity.
 */
package com.wellalor.Pereface.activities.crop;

import android.view.View;

public class CropDoneClickListener implements View.OnClickListener {
    private ImageCropActivity activity;

    CropDoneClickListener(ImageCropActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.croppedImageUri = activity.saveCroppedImage();
    }
}
