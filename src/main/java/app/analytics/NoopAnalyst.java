package app.analytics;

import java.util.Map;

/**
 * Do nothing.
 */
public class NoopAnalyst implements Analyst {
    /**
     * Base for backends that override only some calls; the rest stay empty.
     */
    @Override
    public void setEnabled(boolean enabled) {
        // do nothing
    }

    @Override
    public void logEvent(String event) {
        // do nothing
    }

    @Override
    public void logEventWithParams(String event, Map<String, String> params) {
        // do nothing
    }
}
