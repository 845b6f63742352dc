package app.util;

import android.util.Log;

public class MiscUtils {
    /**
     * Assumes a fixed refresh rate of 60 frames per second.
     *
     * @return The duration of a frame in nanoseconds.
     */
    public static long getFrameDurationNs() {
        long frameDuration;
        // 1e9 / 60 = 16666666.67 ns, rounded to 16666667.
        frameDuration = Math.round (1000000000d / 60d);
        Log.d("MiscUtils", "refresh rate is " + 60.0 + " fps --> " + frameDuration + " ns");
        return frameDuration;
    }
}
