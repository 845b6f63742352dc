/*
 * Keeps the feature selection view hidden behind a placeholder image while a transition runs, then
 * swaps them back shortly after the transition ends.
 */
package com.wellalor.Pereface.activities.features;

import android.os.Handler;
import android.transition.Transition;
import android.view.View;

final class ViewTransitionListener implements Transition.TransitionListener {

    final FeatureSelectionActivity activity;

    ViewTransitionListener(FeatureSelectionActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onTransitionStart(Transition transition) {

        activity.featureSelectionView.setVisibility(View.GONE);
        activity.placeholderImage.setVisibility(View.VISIBLE);
        activity.featureSelectionView.invalidate();
    }

    @Override
    public void onTransitionEnd(Transition transition) {

        // new Handler() binds to the calling thread's Looper, so the swap runs on that thread
        // about 1 ms later, not inside this callback.
        Handler handler = new Handler();
        Runnable delayedRunnable = new ViewSwapDelayedRunnable(this);
        handler.postDelayed(delayedRunnable, 1);
    }

    /**
     * Pause, resume and cancel change nothing, so visibility stays as onTransitionStart left it.
     */
    @Override
    public void onTransitionPause(Transition transition) {

    }

    @Override
    public void onTransitionResume(Transition transition) {

    }

    @Override
    public void onTransitionCancel(Transition transition) {

    }
}
