package app.session;

/**
 * The recording timeline: the time recorded in the clips before and the bookmarks set, shown as
 * e.g. "REC 0:05 bookmarks 1"
 */
public class RecordWriter
{
    private final TimelineHub hub;
    private long recorded;
    private int bookmarks;
    private boolean paused;

    RecordWriter( TimelineHub hub )
    {
        this.hub = hub;
    }

    public void markStarted()
    {
        recorded = 0;
        bookmarks = 0;
        paused = false;
    }

    public void markContinued() { paused = false; }

    /** A clip ended: the recording pauses. */
    public void setClipDuration( long ms )
    {
        recorded += ms;
        paused = true;
    }

    public void setTotalDuration( long ms ) { recorded = ms; }

    public void addBookmark()
    {
        bookmarks++;
        hub.commit( this );
    }

    /** The penlet comes back to the front while recording: the timeline is shown again. */
    public void setActive( boolean on )
    {
        if ( on )
            hub.commit( this );
    }

    public String toString()
    {
        return ( paused ? "REC PAUSED " : "REC " ) + TimelineHub.formatTime( recorded ) + " bookmarks " + bookmarks;
    }
}
