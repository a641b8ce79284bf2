/* Stand-in for the media API's Manager: hands out players of the pen's audio device. */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {
    private Manager() { }

    /** A capture player for a "capture://audio" locator; its parameters are not used here. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (!locator.startsWith("capture://audio"))
            throw new MediaException("Unsupported locator: " + locator);
        return new DevicePlayer(null);
    }

    /** A player of the WAV data in the stream; the type is not checked, the data is. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        return new DevicePlayer(stream);
    }
}
