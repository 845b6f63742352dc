/*
 * Plays delayed YoYo entrance animations on views.
 */
package com.wellalor.Pereface.activities.shared;

import android.view.View;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class ViewAnimator
{
    /**
     * The view is hidden at once and stays hidden through the delay. The posted runnable starts
     * the centered bounce, whose start callback makes the view visible, so the view never appears
     * unanimated.
     */
    static public void bounceIn(final View view, long delay, long duration)
    {
        view.setVisibility(View.INVISIBLE);
        view.postDelayed(new AnimationRunnable(YoYo.with(Techniques.BounceIn)
                .duration(duration)
                .pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
                .onStart(new ViewVisibilityCallback(view)), view), delay);
    }
}
