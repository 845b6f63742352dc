/*
 * Formats each event as one console line and prints it only while switched on.
 */
package app.analytics;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Prints occurring events to standard output.
 * Disabled by default. Enabled by calling [setEnabled].
 */
public final class LogAnalyst implements Analyst {
    private boolean enabled;

    /**
     * Optional parts are appended only when they are non-null: logEvent("open") prints Analyst
     * event = [open], and a params map {a=1} adds , params = [{a=1}]. Both callers pass null for
     * timed, so that part never appears.
     */
    private final void log(String event, Map<String, String> params, Boolean timed) {
        if (this.enabled) {
            String message = "Analyst event = [" + event + "]";
            message = message + (params != null ? ", params = [" + params + "]" : "")
                    + (timed != null ? ", timed = [" + timed + "]" : "");
            System.out.println(message);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void logEvent(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        log(event, null, null);
    }

    @Override
    public void logEventWithParams(String event, Map<String, String> params) {
        Intrinsics.checkNotNullParameter(event, "event");
        log(event, params, null);
    }
}
