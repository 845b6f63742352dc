// Stand-in for the audio library TarsosDSP (be.tarsos.dsp, not served): hears each pitch found.
package be.tarsos.dsp.pitch;

import be.tarsos.dsp.AudioEvent;

public interface PitchDetectionHandler {
    void handlePitch(PitchDetectionResult result, AudioEvent audioEvent);
}
