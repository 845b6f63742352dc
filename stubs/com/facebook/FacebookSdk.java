/*
 * Stand-in for the Facebook SDK's core class (com.facebook), a client of Facebook's servers:
 * it keeps its initialisation and switches and logs them under the tag "FacebookSdk".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static boolean initialized;

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
        Log.i("FacebookSdk", "initialized");
    }

    /** Turns automatic app event logging on or off. */
    public static void setAutoLogAppEventsEnabled(boolean enabled) {
        // Only logged: nothing is stored, while the SDK keeps this switch and it decides whether
        // app events are sent.
        Log.i("FacebookSdk", "auto log app events " + enabled);
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        Log.i("FacebookSdk", "logging behavior " + behavior);
    }
}
