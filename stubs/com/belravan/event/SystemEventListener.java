/* Stand-in for the pen SDK's SystemEventListener. */
package com.belravan.event;

public interface SystemEventListener {
    void handleSystemEvent(SystemEvent event);
}
