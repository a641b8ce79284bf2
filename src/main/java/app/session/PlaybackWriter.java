package app.session;

public class PlaybackWriter
{
    public void attach( long duration, RecordingSession session ) { }
    public void setBookmarks( long[] bookmarks ) { }
    public void setPosition( long duration, long position ) { }
    public void play() { }
    public void pauseAt( long position ) { }
    public void resume() { }
    public void addBookmark() { }
}
