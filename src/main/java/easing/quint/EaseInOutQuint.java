/*
 * Quintic ease-in-out that goes from b at t=0 to b+c at t=d, with t=d/2 giving b+c/2.
 */
package easing.quint;

import easing.Easing;

public class EaseInOutQuint extends Easing {

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        if ((t /= d / 2) < 1)
            return c / 2 * t * t * t * t * t + b;
        return c / 2 * ((t -= 2) * t * t * t * t + 2) + b;
    }  

}
