// Stand-in for the audio library's obfuscated types c.a.a.* (not served): see c.a.a.b_2.
package c.a.a;

/** A step of an audio chain. */
public interface c_2 {
    /** Processes one buffer; false stops the buffer going further down the chain. */
    boolean a(b_2 event);

    /** The stream has ended. */
    void b();
}
