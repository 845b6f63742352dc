/*
 * Keeps one static logger that sends messages to Firebase Crashlytics and also serves as
 * ReLinker's logger. init must run before getInstance, which throws otherwise. init also stores
 * the context and gets a FirebaseAnalytics instance.
 */
package app.util;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.getkeepsafe.relinker.ReLinker;

public class AppLogger implements ReLinker.Logger {
    private static AppLogger instance;
    private static Context appContext;
    private static FirebaseAnalytics analytics;

    public static void init(Context context) {
        instance = new AppLogger();
        appContext = context;
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public static AppLogger getInstance() {
        if (instance != null) {
            return instance;
        }
        throw new RuntimeException("Logger call Init before Instanse");
    }

    /**
     * Appends the file and line of every frame on the current thread's stack, including the frames
     * for getStackTrace and for this method.
     */
    public static String getCallerTrace() {
        String ret = "";
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : stackTrace) {
            ret += "  File: "+element.getFileName()+" Line:"+element.getLineNumber();
        }
        return ret;
    }
    /**
     * ReLinker's log calls go to the same Crashlytics log as logMessage.
     */
    @Override
    public void log(String message) {
        logMessage(message);
    }
    public void logNonFatal(String message) {
        // Wraps the text in a RuntimeException so Crashlytics records it as a non-fatal exception
        // rather than as a log line.
        FirebaseCrashlytics.getInstance().recordException(new RuntimeException(message));
    }
    public void logMessage(String message) {
        FirebaseCrashlytics.getInstance().log(message);
    }

}
