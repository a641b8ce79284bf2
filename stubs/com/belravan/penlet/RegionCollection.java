/* Stand-in for the pen SDK's RegionCollection: the regions of one page and their shapes. */
package com.belravan.penlet;

import com.belravan.geom.Rectangle;
import com.belravan.geom.Shape;

import java.util.Vector;

public class RegionCollection {
    private final Vector regions = new Vector();
    private final Vector shapes = new Vector();

    public void addRegion(Region region, Shape shape) {
        regions.addElement(region);
        shapes.addElement(shape);
    }

    public Shape getShape(Region region) {
        int i = regions.indexOf(region);
        return i < 0 ? null : (Shape) shapes.elementAt(i);
    }

    /** The region under a point; the open paper (area 0) when none is. */
    public Region getRegion(int x, int y) {
        for (int i = regions.size(); --i >= 0;) {
            Rectangle r = ((Shape) shapes.elementAt(i)).getBoundingBox();
            if (r.contains(x, y))
                return (Region) regions.elementAt(i);
        }
        return new Region(0);
    }
}
