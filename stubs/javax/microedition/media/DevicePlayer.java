/*
 * Stand-in for the pen's audio device behind the media API. A capture player records silence as
 * 8 kHz 8-bit mono WAV data, as long as the time it was started; a playback player reads a WAV
 * file's header and plays it by the clock, reporting END_OF_MEDIA once its length has played.
 */
package javax.microedition.media;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.media.control.RecordControl;

class DevicePlayer implements Player, RecordControl {
    /** Bytes a second of what is captured: 8000 samples of one byte. */
    private static final int RATE = 8000;
    /** The device's clock, which ends the playing. */
    private static final Timer CLOCK = new Timer(true);

    private final Vector listeners = new Vector();
    /** Length in ms of the file played, -1 for a capture player. */
    private long duration = -1;
    private OutputStream record;
    /** Ms played or captured before the last start. */
    private long position;
    /** The clock at the last start, or -1 while stopped. */
    private long startedAt = -1;
    private TimerTask end;

    DevicePlayer(InputStream wav) throws IOException, MediaException {
        if (wav == null)
            return;
        try {
            byte[] h = new byte[44];
            new DataInputStream(wav).readFully(h);
            if (!"RIFF".equals(new String(h, 0, 4, "US-ASCII")) || !"WAVE".equals(new String(h, 8, 4, "US-ASCII")))
                throw new MediaException("Not WAV data");
            duration = 1000L * (littleEndian(h, 40) & 0xFFFFFFFFL) / littleEndian(h, 28);
        } finally {
            wav.close();
        }
    }

    private static int littleEndian(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8 | (b[at + 2] & 0xFF) << 16 | (b[at + 3] & 0xFF) << 24;
    }

    private static void putLittleEndian(byte[] b, int at, int value) {
        for (int i = 0; i < 4; i++)
            b[at + i] = (byte) (value >> (8 * i));
    }

    private long now() {
        if (startedAt < 0)
            return position;
        long ms = position + System.currentTimeMillis() - startedAt;
        return duration >= 0 && ms > duration ? duration : ms;
    }

    public synchronized void start() {
        if (startedAt >= 0)
            return;
        startedAt = System.currentTimeMillis();
        if (duration < 0)
            return;
        end = new TimerTask() {
            public void run() {
                // A listener's failure must not stop the device's clock for every other player.
                try {
                    ended(this);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        };
        CLOCK.schedule(end, duration - position);
    }

    private void ended(TimerTask task) {
        synchronized (this) {
            if (task != end)
                return;
            end = null;
            startedAt = -1;
            position = duration;
        }
        for (int i = 0; i < listeners.size(); i++)
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(duration * 1000));
    }

    public synchronized void stop() {
        position = now();
        startedAt = -1;
        if (end != null)
            end.cancel();
        end = null;
    }

    public void close() {
        stop();
    }

    public synchronized long getMediaTime() {
        return now() * 1000;
    }

    public synchronized long setMediaTime(long now) {
        boolean playing = startedAt >= 0;
        stop();
        position = Math.max(0, Math.min(now / 1000, duration));
        if (playing)
            start();
        return position * 1000;
    }

    public long getDuration() {
        return duration < 0 ? -1 : duration * 1000;
    }

    public void addPlayerListener(PlayerListener listener) {
        listeners.addElement(listener);
    }

    public Control getControl(String type) {
        return duration < 0 && "RecordControl".equals(type) ? this : null;
    }

    public void setRecordStream(OutputStream stream) {
        record = stream;
    }

    /** Capturing follows the player: it records while the player is started. */
    public void startRecord() {
    }

    /** Writes the WAV header and one byte of silence for each sample captured. */
    public void commit() throws IOException {
        stop();
        int size = (int) (position * RATE / 1000);
        byte[] h = new byte[44];
        System.arraycopy("RIFF----WAVEfmt ".getBytes("US-ASCII"), 0, h, 0, 16);
        System.arraycopy("data".getBytes("US-ASCII"), 0, h, 36, 4);
        putLittleEndian(h, 4, 36 + size);
        putLittleEndian(h, 16, 16);
        putLittleEndian(h, 20, 1 | 1 << 16);
        putLittleEndian(h, 24, RATE);
        putLittleEndian(h, 28, RATE);
        putLittleEndian(h, 32, 1 | 8 << 16);
        putLittleEndian(h, 40, size);
        try {
            record.write(h);
            byte[] silence = new byte[size];
            Arrays.fill(silence, (byte) 0x80);
            record.write(silence);
        } finally {
            record.close();
        }
    }
}
