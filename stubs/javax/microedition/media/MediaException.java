/* Stand-in for the media API's MediaException: the audio device can't do what was asked. */
package javax.microedition.media;

public class MediaException extends Exception {
    public MediaException(String message) {
        super(message);
    }
}
