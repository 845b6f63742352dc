/*
 * Stand-in for Play Core's in-app review (com.google.android.play.core.review), which needs the
 * Play Store: the request succeeds, and the review flow completes at once without showing
 * anything (as the store does when it decides not to show the dialog). Each launch is logged.
 */
package com.google.android.play.core.review;

import android.app.Activity;
import android.util.Log;

import com.google.android.play.core.tasks.Task;

public class ReviewManager {
    ReviewManager() {
    }

    public Task<ReviewInfo> requestReviewFlow() {
        return Task.completed(new ReviewInfo());
    }

    public Task<Void> launchReviewFlow(Activity activity, ReviewInfo reviewInfo) {
        Log.i("ReviewManager", "review flow launched from " + activity.getClass().getSimpleName());
        return Task.completed(null);
    }
}
