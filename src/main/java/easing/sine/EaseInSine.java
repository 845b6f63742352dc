/*
 * Sine ease-in that goes from b to b+c over d, reaching about b+0.29c at t=d/2.
 */
package easing.sine;

import easing.Easing;

public class EaseInSine extends Easing {

    @Override
    public Float interpolate(float t, float b, float c, float d) {
        return -c * (float) Math.cos(t / d * (Math.PI / 2)) + c + b;
    }

}
