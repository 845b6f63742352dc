/*
 * Hides the host activity's placeholder image, shows the feature selection view and invalidates it
 * so it redraws.
 */
package com.wellalor.Pereface.activities.features;

import android.view.View;

class ViewSwapRunnable implements Runnable {
    private ViewTransitionListener host;

    ViewSwapRunnable(ViewTransitionListener host) {
        this.host = host;
    }

    public final void run() {
        host.activity.placeholderImage.setVisibility(View.GONE);
        host.activity.featureSelectionView.setVisibility(View.VISIBLE);
        host.activity.featureSelectionView.invalidate();
    }
}
