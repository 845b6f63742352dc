package com.wellalor.Pereface.activities.shared;

import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Runnable that plays an animation on a target view.
 */
public class AnimationRunnable implements Runnable
{
    /**
     * The animation is only configured here; nothing plays until run() is called.
     */
    private YoYo.AnimationComposer composer;
    private View                   view;

    /**
     * Creates a runnable that will play the given animation on the specified view.
     *
     * @param composer Animation definition.
     * @param view     Target view.
     */
    AnimationRunnable(YoYo.AnimationComposer composer, View view)
    {
        this.composer = composer;
        this.view = view;
    }

    /**
     * Lets a configured animation be deferred with View.postDelayed.
     */
    @Override
    public final void run()
    {
        composer.playOn(view);
    }
}
