/*
 * Tells whether code is running in a given process by comparing process names, with the package
 * name standing for the main process.
 */
package app.lib.core.analytics.yandex;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

/**
 * AppMetrica runs in the app's main process only.
 */
public final class YandexMetricaUtils {
    /**
     * True when this process is the one named processName; by default the main process, which
     * carries the package name.
     */
    public static boolean isReady(Context context, String processName) {
        String expected = processName != null ? processName : context.getPackageName();
        // When no process name is found, the comparison with null gives false.
        return expected.equals(currentProcessName(context));
    }

    /**
     * Default-argument form: a mask with bit 0 set leaves processName at its default (the main process).
     */
    public static boolean isReady(Context context, String processName, int mask, Object marker) {
        // E.g. mask 1 ignores processName and checks for the main process, while mask 0 passes
        // processName through; marker is ignored.
        return isReady(context, (mask & 1) != 0 ? null : processName);
    }

    private static String currentProcessName(Context context) {
        // Application.getProcessName exists from API 28; older versions scan the running processes
        // for this pid.
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return info.processName;
            }
        }
        return null;
    }
}
