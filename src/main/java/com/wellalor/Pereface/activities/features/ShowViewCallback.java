/*
 * A YoYo animator callback that makes the activity's magnifying image visible; HideViewCallback
 * sets the same view to GONE.
 */
package com.wellalor.Pereface.activities.features;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

final class ShowViewCallback implements YoYo.AnimatorCallback {

    FeatureSelectionActivity activity;

    ShowViewCallback(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Animator animator) {
        activity.magnifyingImage.setVisibility(View.VISIBLE);
    }
}
