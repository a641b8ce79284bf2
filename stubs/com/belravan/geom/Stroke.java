/* Stand-in for the pen SDK's Stroke: a written line of points, each with its time after the stroke's start. */
package com.belravan.geom;

public class Stroke implements Shape {
    private final long startTime;
    private final int[] xs, ys, times;

    public Stroke(long startTime, int[] xs, int[] ys, int[] times) {
        this.startTime = startTime;
        this.xs = xs;
        this.ys = ys;
        this.times = times;
    }

    public long getStartTime() { return startTime; }

    public int getCount() { return xs.length; }

    public int getX(int i) { return xs[i]; }

    public int getY(int i) { return ys[i]; }

    /** The end time of the stroke, given the time it started at. */
    public long getEndTime(long start) {
        return start + times[times.length - 1];
    }

    /** The time of point i, given the time the stroke started at. */
    public long getRelativeCoordinateTime(long start, int i) {
        return start + times[i];
    }

    public Rectangle getBoundingBox() {
        int x0 = xs[0], y0 = ys[0], x1 = x0, y1 = y0;
        for (int i = 1; i < xs.length; i++) {
            x0 = Math.min(x0, xs[i]);
            x1 = Math.max(x1, xs[i]);
            y0 = Math.min(y0, ys[i]);
            y1 = Math.max(y1, ys[i]);
        }
        return new Rectangle(x0, y0, x1 - x0, y1 - y0);
    }
}
