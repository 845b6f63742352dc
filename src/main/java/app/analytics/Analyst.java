package app.analytics;

import java.util.Map;

/**
 * Common contract for every analytics backend: an event is a name, with or without parameters.
 */
public interface Analyst {
    void setEnabled(boolean enabled);

    void logEvent(String event);

    void logEventWithParams(String event, Map<String, String> params);
}
