/* Stand-in for the media API's PlayerListener: told of what happens to a player. */
package javax.microedition.media;

public interface PlayerListener {
    /** Playback reached the end of the media; the data is the media time in microseconds. */
    String END_OF_MEDIA = "endOfMedia";
    /** The device stopped a recording on its own. */
    String RECORD_ERROR = "recordError";

    void playerUpdate(Player player, String event, Object eventData);
}
