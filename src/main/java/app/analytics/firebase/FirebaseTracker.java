/*
 * Lazily creates one process-wide wrapper around Firebase Analytics, bound to the application
 * context, with helpers that turn names and values into Firebase events. Two of the helpers also
 * check how long ago the app was first opened, as read from AppPrefs, and log an extra event when
 * that was less than ten minutes ago.
 */
package app.analytics.firebase;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppPrefs;

public class FirebaseTracker {

    private static FirebaseTracker instance;
    private Context context;
    private FirebaseAnalytics firebase;
    /**
     * Reused by logStartActivity only; the other helpers build their own Bundle.
     */
    private Bundle bundle = new Bundle();

    private FirebaseTracker(Context context) {
        this.context = context;
        firebase = FirebaseAnalytics.getInstance(context.getApplicationContext());
    }

    public static synchronized FirebaseTracker getInstance(Context context) {
        // Once the instance exists, the context passed in later calls is ignored; synchronized
        // stops two threads from creating two instances.
        if (instance != null) return instance;
        instance = new FirebaseTracker(context.getApplicationContext());

        return instance;
    }

    // фаер логи вместе с первыми фаер апен
    public void logStartActivity(String activityName) {
        // Cleared first so that a key left by an earlier call is not sent again.
        bundle.clear();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, activityName);
        firebase.logEvent("StartActivity", bundle);

        // 1000 * 60 * 10 is 600000 ms. Math.abs also counts a first-open time up to ten minutes in
        // the future. Opening Main three minutes after first open logs First_Main.
        if (Math.abs(System.currentTimeMillis() - AppPrefs.getInstance(context).getTimeFirstOpen()) < 1000 * 60 * 10) {
            firebase.logEvent("First_" + activityName, new Bundle());
        }
    }

    public void setCurrentScreen(String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, screenName);
        firebase.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void logEvent(String eventName) {
        firebase.logEvent(eventName, new Bundle());
    }

    public void logEventWithBundle(String eventName, Bundle bundle) {
        firebase.logEvent(eventName, bundle);
    }

    public void logEventWithParam(String eventName, String paramName, String paramValue) {
        Bundle bundle = new Bundle();
        bundle.putString(paramName, paramValue);
        firebase.logEvent(eventName, bundle);
    }

    public void logSubscription(String subscriptionType) {
        firebase.logEvent(subscriptionType, new Bundle());

        if (Math.abs(System.currentTimeMillis() - AppPrefs.getInstance(context).getTimeFirstOpen()) < 1000 * 60 * 10) {
            firebase.logEvent("subFirstHour", new Bundle());
        }
    }
}
