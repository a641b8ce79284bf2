/* Stand-in for the media API's Player: plays or captures audio. Times are in microseconds. */
package javax.microedition.media;

public interface Player {
    void start() throws MediaException;

    void stop() throws MediaException;

    void close();

    long getMediaTime();

    long setMediaTime(long now) throws MediaException;

    /** The length of the media, or -1 when it is not known (while capturing). */
    long getDuration();

    void addPlayerListener(PlayerListener listener);

    /** @return the control of that type, or null */
    Control getControl(String type);
}
