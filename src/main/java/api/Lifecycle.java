package api;

/**
 * Release and reset hooks
 */
public interface Lifecycle {
    void release();
    void reset();
}
