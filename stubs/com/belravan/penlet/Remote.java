/* Stand-in for the pen SDK's Remote: the desktop's calls into a penlet. */
package com.belravan.penlet;

public interface Remote {
    void getAppData(long since, Command command, DataSender sender);

    long getDataLastModifiedTime();

    String putAppData(Command command, DataReceiver receiver);

    String executeCommand(Command command, DataSender sender);
}
