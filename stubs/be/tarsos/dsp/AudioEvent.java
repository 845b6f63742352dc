/*
 * Stand-in for the audio library TarsosDSP (be.tarsos.dsp, not served): an audio event, one
 * buffer of float samples in -1..1 whose first overlap samples repeat the previous buffer's end.
 */
package be.tarsos.dsp;

public class AudioEvent {
    private float[] buffer;
    private int overlap;

    /**
     * TarsosDSP's constructor takes an audio format; this stub takes buffer and overlap instead.
     */
    public AudioEvent(float[] buffer, int overlap) {
        this.buffer = buffer;
        this.overlap = overlap;
    }

    /** The number of samples in the buffer. */
    public int getBufferSize() {
        return buffer.length;
    }

    public float[] getFloatBuffer() {
        return buffer;
    }

    /** How many leading samples repeat the previous buffer. */
    public int getOverlap() {
        return overlap;
    }

    public void setFloatBuffer(float[] buffer) {
        this.buffer = buffer;
    }

    public void setOverlap(int overlap) {
        this.overlap = overlap;
    }
}
