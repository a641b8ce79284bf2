/* Stand-in for the pen SDK's Logger: writes the penlet's log to standard error. */
package com.belravan.util;

public class Logger {
    public void log(int level, String message) {
        System.err.println(level + " " + message);
    }
}
