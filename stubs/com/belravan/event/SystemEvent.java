/* Stand-in for the pen SDK's SystemEvent. */
package com.belravan.event;

public class SystemEvent {
    public final int eventId;

    public SystemEvent(int eventId) {
        this.eventId = eventId;
    }
}
