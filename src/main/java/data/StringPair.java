/*
 * Mutable pair of two strings, exposed as public fields.
 */
package data;

/**
 * String pair
 */
public class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
