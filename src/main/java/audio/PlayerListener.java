package audio;

import c.a.a.b_2;

/**
 * Audio player callback
 */
public interface PlayerListener {
    /**
     * onBuffer fires for each processed buffer, and onFinished once when the stream ends.
     */
    void onStarted();
    void onBuffer(b_2 buffer);
    void onFinished();
}
