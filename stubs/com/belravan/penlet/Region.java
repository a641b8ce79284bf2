/* Stand-in for the pen SDK's Region: an area of a page with an area id (0 is open paper). */
package com.belravan.penlet;

public class Region {
    private final int areaId;

    public Region(int areaId) {
        this.areaId = areaId;
    }

    public int getAreaId() { return areaId; }

    public String toString() { return "Region[" + areaId + "]"; }
}
