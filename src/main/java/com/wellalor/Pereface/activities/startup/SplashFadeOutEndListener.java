/*
 * After the splash fade-out ends, hides the splash image and, unless back was pressed meanwhile,
 * posts the stored onEnd runnable to a Handler. Navigation then runs as a later message on that
 * looper, not inside the animator callback.
 */
package com.wellalor.Pereface.activities.startup;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

final class SplashFadeOutEndListener implements YoYo.AnimatorCallback {
    private SplashFadeOutCallback owner;

    SplashFadeOutEndListener(SplashFadeOutCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void call(Animator animator) {
        this.owner.activity.splashImage.setVisibility(View.INVISIBLE);
        if (!owner.activity.backPressed) {
            Handler mainHandler = new Handler();
            mainHandler.post(owner.onEnd);
        }
    }
}
