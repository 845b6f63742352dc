/*
 * Cosine ease-in-out that goes from b at t=0 to b+c at t=d, passing b+c/2 at t=d/2.
 */
package easing.sine;

import easing.Easing;

public class EaseInOutSine extends Easing {

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        return -c / 2 * ((float) Math.cos(t * Math.PI / d) - 1) + b;
    }

}
