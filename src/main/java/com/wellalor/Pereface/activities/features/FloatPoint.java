/*
 * A mutable float pair used for every face point. It can be built from ints, floats, doubles or a
 * "{x,y}" string, and it scales in place.
 */
package com.wellalor.Pereface.activities.features;

import java.io.Serializable;

public class FloatPoint implements Serializable {

    public float x = 0;
    public float y = 0;

    /**
     * Adds 0.5 and truncates toward zero, so 2.5 gives 3 but -1.7 gives -1.
     */
    public final int roundedX() {
        return (int) (this.x + 0.5f);
    }

    public final int roundedY() {
        return (int) (this.y + 0.5f);
    }

    public FloatPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FloatPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Splits on commas and strips the braces, so "{12.5,30}" gives (12.5,30). Null text, a missing
     * part or a bad number gives (0,0), and any parts after the second are ignored.
     */
    public FloatPoint(String text) {
        try {
            String[] cordinates = text.split(",");
            this.x = Float.valueOf(cordinates[0].replace("{", ""));
            this.y = Float.valueOf(cordinates[1].replace("}", ""));
        } catch (Exception ex) {
            this.x = 0;
            this.y = 0;
        }
    }

    public final FloatPoint copy() {
        return new FloatPoint(x, y);
    }

    public final void scale(float x_scale, float y_scale) {
        this.x = this.x * x_scale;
        this.y = this.y * y_scale;
    }
    /**
     * Each double is narrowed to float, so precision beyond float range is lost.
     */
    public FloatPoint(double x, double y) {
        this.x = (float)(x);
        this.y = (float)(y);
    }
    public final void setFloats(float x, float y){
        this.x = x;
        this.y =y;
    }
    public final void setInts(int x, int y){
        this.x = x;
        this.y =y;
    }
}
