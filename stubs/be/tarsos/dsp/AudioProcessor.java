// Stand-in for the audio library TarsosDSP (be.tarsos.dsp, not served): see AudioEvent.
package be.tarsos.dsp;

/** A step of an audio chain. */
public interface AudioProcessor {
    /** Processes one buffer; false stops the buffer going further down the chain. */
    boolean process(AudioEvent audioEvent);

    /** The stream has ended. */
    void processingFinished();
}
