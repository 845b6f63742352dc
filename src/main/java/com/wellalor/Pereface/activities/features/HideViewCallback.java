/*
 * A YoYo animator callback that sets the activity's magnifying image to GONE, so it is hidden and
 * takes no layout space.
 */
package com.wellalor.Pereface.activities.features;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

final class HideViewCallback implements YoYo.AnimatorCallback {

    FeatureSelectionActivity activity;

    HideViewCallback(FeatureSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void call(Animator animator) {
        activity.magnifyingImage.setVisibility(View.GONE);
    }
}
