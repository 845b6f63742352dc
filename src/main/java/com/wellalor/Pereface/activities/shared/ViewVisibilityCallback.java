package com.wellalor.Pereface.activities.shared;

import android.animation.Animator;
import android.view.View;

import com.daimajia.androidanimations.library.YoYo;

/**
 * Callback that makes a view visible when an animation starts.
 */
public class ViewVisibilityCallback implements YoYo.AnimatorCallback
{
    /**
     * The view is fixed at construction; every call affects this same view.
     */
    private View view;

    /**
     * Creates a new ViewVisibilityCallback for the given view.
     * @param view The view to make visible when the animation starts.
     */
    ViewVisibilityCallback(View view)
    {
        this.view = view;
    }

    /**
     * Runs when the animation starts, so the view appears together with the first animation frame.
     */
    @Override
    public final void call(Animator animator)
    {
        view.setVisibility(View.VISIBLE);
    }
}
