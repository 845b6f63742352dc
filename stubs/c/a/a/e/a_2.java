// Stand-in for the audio library's obfuscated types c.a.a.* (not served): hears each pitch found.
package c.a.a.e;

public interface a_2 {
    void a(b_2 result, c.a.a.b_2 event);
}
