/*
 * Only the contract lives here: each subclass computes its curve, returning a boxed Float.
 */
package easing;

/**
 * An easing curve: the value at time t of a change from b by c over duration d.
 */
public abstract class Easing {
    public abstract Float interpolate(float t, float b, float c, float d);
}
