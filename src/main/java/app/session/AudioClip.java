package app.session;

import java.io.DataInputStream;
import java.io.IOException;

public class AudioClip extends ClipInfo
{
    AudioClip( RecordingSession session, String fileName ) { }
    AudioClip( RecordingSession session, DataInputStream in, byte version ) { }
    long readDuration() { return 0; }
    void setTimeRange( long start, long duration ) { }
    boolean contains( long time ) { return false; }
    byte startRecording() { return 2; }
    void stopRecording() { }
    boolean isStopped() { return true; }
    boolean isAutoStopped() { return false; }
    int addBookmark() { return -1; }
    int addBookmarkAt( long time ) { return -1; }
    long nextBookmark() { return -1; }
    long previousBookmark() { return -1; }
    String getBookmarkFileName() { return null; }
    boolean startPlayback() { return false; }
    boolean playAt( long time ) { return false; }
    long pause() { return 0; }
    void resume() { }
    void stop() { }
    void seek( int position ) { }
    long getPosition() { return -1; }
    long getElapsed() { return -1; }
    void close() throws IOException { }
}
