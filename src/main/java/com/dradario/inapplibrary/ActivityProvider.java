/*
 * DefaultActivityProvider implements this by following the application's resumed activity.
 */
package com.dradario.inapplibrary;

import android.app.Activity;

/**
 * Gives the activity a purchase flow is launched from, or null when none is showing.
 */
public interface ActivityProvider {
    Activity getActivity();
}
