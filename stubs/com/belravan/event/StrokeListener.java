/* Stand-in for the pen SDK's StrokeListener. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface StrokeListener {
    void strokeCreated(long time, Region region, PageInstance page);
}
