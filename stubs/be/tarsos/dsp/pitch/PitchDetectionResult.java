// Stand-in for the audio library TarsosDSP (be.tarsos.dsp, not served): a pitch detection result.
package be.tarsos.dsp.pitch;

public class PitchDetectionResult {
    /**
     * Pitch only; TarsosDSP's result also carries a probability and a pitched flag.
     */
    private final float pitch;

    public PitchDetectionResult(float pitch) {
        this.pitch = pitch;
    }

    /** The pitch in Hz, or -1 when none was found. */
    public float getPitch() {
        return pitch;
    }
}
