/* Stand-in for the pen SDK's Shape. */
package com.belravan.geom;

public interface Shape {
    Rectangle getBoundingBox();
}
