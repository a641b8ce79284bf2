/* Stand-in for the media API's RecordControl: records what a capture player hears into a stream. */
package javax.microedition.media.control;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.media.Control;

public interface RecordControl extends Control {
    void setRecordStream(OutputStream stream);

    void startRecord();

    /** Ends the recording and writes it out; the stream is closed. */
    void commit() throws IOException;
}
