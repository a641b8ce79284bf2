/* Stand-in for the pen SDK's Rectangle. */
package com.belravan.geom;

public class Rectangle implements Shape {
    private final int x, y, width, height;

    public Rectangle(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public boolean contains(int px, int py) {
        return px >= x && py >= y && px <= x + width && py <= y + height;
    }

    public Rectangle getBoundingBox() { return this; }
}
