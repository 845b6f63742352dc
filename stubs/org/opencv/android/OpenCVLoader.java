/*
 * Stand-in for OpenCV's Android glue (org.opencv.android, which no served package has). It loads
 * the served OpenCV (org.openpnp:opencv, native files for x86 and Arm) into this process; there
 * is no OpenCV Manager app to fall back on.
 */
package org.opencv.android;

import android.content.Context;
import android.util.Log;

public final class OpenCVLoader {
    private static boolean loaded;

    /** Loads the library packaged with the app; false when it can't be loaded. */
    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                Log.e("OpenCVLoader", "OpenCV library not loaded", e);
            }
        }
        return loaded;
    }

    /** Loading through OpenCV Manager: it isn't installed, so the start fails. */
    public static boolean initAsync(String version, Context context, LoaderCallbackInterface callback) {
        // Calls back at once, unlike OpenCV, which binds to the Manager service and answers later.
        callback.onManagerConnected(LoaderCallbackInterface.INIT_FAILED);
        return false;
    }
}
