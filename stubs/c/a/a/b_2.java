/*
 * Stand-in for the audio library's obfuscated types c.a.a.* (not served): an audio event, one
 * buffer of float samples in -1..1 whose first overlap samples repeat the previous buffer's end.
 */
package c.a.a;

public class b_2 {
    private float[] buffer;
    private int overlap;

    public b_2(float[] buffer, int overlap) {
        this.buffer = buffer;
        this.overlap = overlap;
    }

    /** The number of samples in the buffer. */
    public int a() {
        return buffer.length;
    }

    /** The samples. */
    public float[] c() {
        return buffer;
    }

    /** How many leading samples repeat the previous buffer. */
    public int d() {
        return overlap;
    }

    /** Replaces the samples. */
    public void f(float[] buffer) {
        this.buffer = buffer;
    }

    /** Sets the overlap. */
    public void g(int overlap) {
        this.overlap = overlap;
    }
}
