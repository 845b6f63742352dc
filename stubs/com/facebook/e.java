/*
 * Stand-in for the Facebook SDK's core class (com.facebook), a client of Facebook's servers:
 * it keeps its initialisation and switches and logs them under the tag "FacebookSdk".
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class e {
    private static boolean initialized;

    /** Whether the SDK is initialised. */
    public static synchronized boolean o() {
        return initialized;
    }

    /** Initialises the SDK. */
    public static synchronized void u(Context context) {
        initialized = true;
        Log.i("FacebookSdk", "initialized");
    }

    /** Turns automatic app event logging on or off. */
    public static void w(boolean enabled) {
        Log.i("FacebookSdk", "auto log app events " + enabled);
    }

    /** Adds a logging behaviour. */
    public static void c(n behavior) {
        Log.i("FacebookSdk", "logging behavior " + behavior);
    }
}
