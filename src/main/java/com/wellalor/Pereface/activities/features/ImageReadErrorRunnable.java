/*
 * Shows a dialog with the localized image-read-failure title and message, using the view's context
 * as the host activity.
 */
package com.wellalor.Pereface.activities.features;

import android.app.Activity;
import android.content.Context;

import com.wellalor.Pereface.R;
import com.wellalor.Pereface.activities.shared.DialogHelper;

final class ImageReadErrorRunnable implements Runnable {

    private FeatureSelectionView view;
    private Throwable e;

    ImageReadErrorRunnable(FeatureSelectionView view, Throwable e) {
        this.view = view;
        this.e = e;
    }

    public final void run() {
        Context context = this.view.getContext();
        String title = context.getString(R.string.error_title_image_read_failed);
        String message = context.getString(R.string.error_message_image_read_failed);
        // The context is cast to Activity, so the view must belong to an Activity context or this
        // throws ClassCastException.
        DialogHelper.showSimpleDialog(title, message, (Activity) this.view.getContext(), true);
    }
}
