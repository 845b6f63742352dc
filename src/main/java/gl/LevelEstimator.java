/*
 * Static helpers, plus one estimator whose smoothing state is shared by every caller of the class.
 */
package gl;

/**
 * Level estimation helpers
 */
public class LevelEstimator {

    private static float[] history = { 0, 0, 0, 0, 0, 0 };
    private static int lastLevel;

    public static <T extends Comparable<T>> T clamp(T value, T min, T max) {
        if (value.compareTo(min) < 0)
            return min;
        if (value.compareTo(max) > 0)
            return max;
        return value;
    }

    public static float distance(float x1, float y1, float x2, float y2) {
        return (float)Math.sqrt(Math.pow(x1 - x2, 2f) + Math.pow(y1 - y2, 2f));
    }

    /**
     * Needs at least 14 values. A negative first value decays the last level by one toward 0.
     * Otherwise the first negative x among pairs 6, 8 and 10 is refilled from the previous call,
     * written into the caller's array. The level is the distance from the midpoint of pairs 8 and
     * 12 to pair 10, rescaled by points[1] and blended 0.7/0.3 with the last level. Example:
     * points[1] 50, distance 6, last level 3: (6 - 2) / 10 × 10 = 4, then 2.8 + 0.9 gives 3.
     */
    public static int estimateLevel(float[] points) {
        if (points[0] < 0) {
            if (lastLevel > 0) {
                lastLevel--;
            }
            return lastLevel;
        } else {
            if (points[6] < 0) {
                points[6] = history[0];
                points[7] = history[1];
            } else if (points[8] < 0) {
                points[8] = history[2];
                points[9] = history[3];
            } else if (points[10] < 0) {
                points[10] = history[4];
                points[11] = history[5];
            }

            for (int i = 0; i < 6; i++) {
                history[i] = points[6 + i];
            }

            float cx = (points[8] + points[12]) / 2f;
            float cy = (points[9] + points[13]) / 2f;

            float opening = distance(cx, cy , points[10], points[11]);

            int level = (int)(clamp((int)((opening - points[1] / 5.0f / 5.0f) / (points[1] / 5.0f) * 10.0f), 0, 9) * 0.7 + lastLevel * 0.3);

            lastLevel = level;
            return level;
        }
    }
}
