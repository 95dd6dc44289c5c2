/*
 * Clamping helpers for float and int values, plus a minimum with a fixed cap of 400.
 */
package com.syvorix.util;

public final class MathUtils {

    public static float clamp(final float min, final float max, final float value) {
        // Infinities go to the matching bound and NaN goes to min; for example, clamp(0, 1, NaN)
        // returns 0.
        if (Float.isInfinite(value)) {
            if (value == +Float.POSITIVE_INFINITY) {
                return max;
            } else {
                return min;
            }
        } else if (Float.isNaN(value)) {
            return min;
        } else {
            return Math.max(min, Math.min(max, value));
        }
    }

    public static int minCapped(final int idealLength, final int elementsOnQueue) {
        // For example, minCapped(1000, 50) is 50 and minCapped(1000, 900) is 400.
        return Math.min(Math.min(400, idealLength), elementsOnQueue);
    }

    public static int clamp(final int min, final int max, final int value) {
        return Math.max(min, Math.min(max, value));
    }
}
