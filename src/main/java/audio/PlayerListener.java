/*
 * Receives a start notice, each processed buffer and the end of playback.
 */
package audio;

import be.tarsos.dsp.AudioEvent;

/**
 * Audio player callback
 */
public interface PlayerListener {
    void onStarted();
    void onBuffer(AudioEvent buffer);
    void onFinished();
}
