/*
 * Sine ease-out that goes from b to b+c over d, reaching about b+0.71c at t=d/2.
 */
package easing.sine;

import easing.Easing;

public class EaseOutSine extends Easing {

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        return c * (float) Math.sin(t / d * (Math.PI / 2)) + b;
    }

}
