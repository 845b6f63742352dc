/*
 * Reports nothing until attached to an Application. From then on, resume and pause callbacks keep
 * a weak reference to the foreground activity, and the other callbacks do nothing.
 */
package com.dradario.inapplibrary;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import kotlin.jvm.internal.Intrinsics;

/**
 * Follows the application's activities and gives the resumed one. The activity is held weakly,
 * and pausing clears it.
 */
public final class DefaultActivityProvider implements ActivityProvider, Application.ActivityLifecycleCallbacks {
    /**
     * Starts empty, so getActivity gives null until the first resume.
     */
    private WeakReference<Activity> resumed = new WeakReference<>(null);

    public final void attach(Application application) {
        Intrinsics.checkNotNullParameter(application, "application");
        application.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public Activity getActivity() {
        // Also null once the activity has been garbage-collected.
        return resumed.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only the tracked activity can clear it, so a late pause of an older activity can't wipe
        // out a newer resumed one.
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
