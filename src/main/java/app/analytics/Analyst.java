package app.analytics;

/**
 * Common contract for every analytics backend; an event is a bare name, with no parameters.
 */
public interface Analyst {
    void setEnabled(boolean enabled);

    void logEvent(String event);
}
