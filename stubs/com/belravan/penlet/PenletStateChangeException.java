/* Stand-in for the pen SDK's PenletStateChangeException. */
package com.belravan.penlet;

public class PenletStateChangeException extends RuntimeException {
    public PenletStateChangeException(String msg) {
        super(msg);
    }
}
