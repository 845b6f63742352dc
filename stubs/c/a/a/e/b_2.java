// Stand-in for the audio library's obfuscated types c.a.a.* (not served): a pitch detection result.
package c.a.a.e;

public class b_2 {
    private final float pitch;

    public b_2(float pitch) {
        this.pitch = pitch;
    }

    /** The pitch in Hz, or -1 when none was found. */
    public float b() {
        return pitch;
    }
}
