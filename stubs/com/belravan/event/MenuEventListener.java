/* Stand-in for the pen SDK's MenuEventListener. */
package com.belravan.event;

public interface MenuEventListener {
    boolean handleMenuEvent(MenuEvent event);
}
