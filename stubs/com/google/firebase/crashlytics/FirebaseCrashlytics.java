/*
 * Stand-in for Firebase Crashlytics (com.google.firebase.crashlytics), a client of Google's
 * servers: messages and non-fatal reports are written to logcat under the tag "Crashlytics".
 */
package com.google.firebase.crashlytics;

import android.util.Log;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void recordException(Throwable throwable) {
        Log.w("Crashlytics", "non-fatal: " + throwable.getMessage(), throwable);
    }

    public void log(String message) {
        Log.i("Crashlytics", message);
    }
}
