/* Stand-in for the pen SDK's Point. */
package com.belravan.geom;

public class Point {
    private final int x, y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public double getDistance(int px, int py) {
        double dx = px - x, dy = py - y;
        return Math.sqrt(dx * dx + dy * dy);
    }
}
