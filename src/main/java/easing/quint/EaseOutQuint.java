/*
 * Quintic ease-out that goes from b to b+c over d; t=d/2 gives b+31c/32.
 */
package easing.quint;

import easing.Easing;

public class EaseOutQuint extends Easing {

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        return c * ((t = t / d - 1) * t * t * t * t + 1) + b;
    }  

}
