/*
 * Quintic ease-in that goes from b to b+c over duration d; t=d/2 gives b+c/32.
 */
package easing.quint;

import easing.Easing;

public class EaseInQuint extends Easing {

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        return c * (t /= d) * t * t * t * t + b;
    }

}
