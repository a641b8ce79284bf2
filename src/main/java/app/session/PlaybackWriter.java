package app.session;

/**
 * The playback timeline: the position in the session, its length and its bookmarks, playing or
 * paused, shown as e.g. "PLAY 0:03/0:10 bookmarks 2". Once a session is attached, its playing time
 * is shown.
 */
public class PlaybackWriter
{
    private final TimelineHub hub;
    private RecordingSession session;
    private long duration;
    private long position;
    private long[] bookmarks;
    private boolean playing;

    PlaybackWriter( TimelineHub hub )
    {
        this.hub = hub;
    }

    public void attach( long duration, RecordingSession session )
    {
        this.duration = duration;
        this.session = session;
    }

    public void setBookmarks( long[] bookmarks ) { this.bookmarks = bookmarks; }

    public void setPosition( long duration, long position )
    {
        this.duration = duration;
        this.position = position;
        session = null;
    }

    public void play() { playing = true; }

    public void pauseAt( long position )
    {
        this.position = position;
        playing = false;
    }

    public void resume() { playing = true; }

    public void addBookmark() { hub.commit( this ); }

    public String toString()
    {
        long time = session == null ? -1 : session.getSessionTime();
        return ( playing ? "PLAY " : "PAUSE " ) + TimelineHub.formatTime( time < 0 ? position : time ) + "/"
            + TimelineHub.formatTime( duration ) + " bookmarks " + ( bookmarks == null ? 0 : bookmarks.length );
    }
}
