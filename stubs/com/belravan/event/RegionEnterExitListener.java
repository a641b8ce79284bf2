/* Stand-in for the pen SDK's RegionEnterExitListener. */
package com.belravan.event;

import com.belravan.afp.PageInstance;
import com.belravan.penlet.Region;

public interface RegionEnterExitListener {
    void regionEnter(long time, Region region, PageInstance page);

    void regionExit(long time, Region region, PageInstance page);
}
