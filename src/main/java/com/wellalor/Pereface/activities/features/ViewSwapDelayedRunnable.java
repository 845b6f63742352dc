/*
 * Replaces the placeholder image with the feature selection view and invalidates the view to force
 * a redraw. ViewTransitionListener posts this when a transition ends.
 */
package com.wellalor.Pereface.activities.features;

import android.view.View;

final class ViewSwapDelayedRunnable implements Runnable {

    private ViewTransitionListener listener;

    ViewSwapDelayedRunnable(ViewTransitionListener listener) {
        this.listener = listener;
    }

    public final void run() {
        listener.activity.placeholderImage.setVisibility(View.GONE);
        listener.activity.featureSelectionView.setVisibility(View.VISIBLE);
        listener.activity.featureSelectionView.invalidate();

    }
}
