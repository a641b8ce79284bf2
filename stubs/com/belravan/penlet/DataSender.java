/* Stand-in for the pen SDK's DataSender: takes the files a penlet sends to the desktop. */
package com.belravan.penlet;

public interface DataSender {
    /** Send the file at source (a path in the penlet's storage) under the name target. */
    void sendDataFile(String target, String source);
}
