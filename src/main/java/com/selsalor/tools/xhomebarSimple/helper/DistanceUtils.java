/*
 * For example, points (0,0) and (3,4) give 5. The cast truncates, so (0,0) to (1,1) gives 1, not
 * 1.41.
 */
package com.selsalor.tools.xhomebarSimple.helper;

public final class DistanceUtils {
    private DistanceUtils() {
    }

    /**
     * The straight-line distance between the two points, rounded down.
     */
    public static int distance(int x1, int y1, int x2, int y2) {
        return (int) Math.hypot(x2 - x1, y2 - y1);
    }
}
