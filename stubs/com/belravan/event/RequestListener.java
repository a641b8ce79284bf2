/* Stand-in for the pen SDK's RequestListener: a request message from the desktop. */
package com.belravan.event;

public interface RequestListener {
    byte[] onRequest(byte[] message);
}
