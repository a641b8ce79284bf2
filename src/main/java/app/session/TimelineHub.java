package app.session;

import com.belravan.paperreplay.PaperReplay;

/**
 * The recording and playback timelines: each writer keeps what the session tells it, and commit
 * shows it on the pen's display as one line of text
 */
public class TimelineHub
{
    private final PaperReplay replay;
    private final RecordWriter recordWriter = new RecordWriter( this );
    private final PlaybackWriter playbackWriter = new PlaybackWriter( this );

    public TimelineHub( PaperReplay replay )
    {
        this.replay = replay;
    }

    public RecordWriter getRecordWriter() { return recordWriter; }
    public PlaybackWriter getPlaybackWriter() { return playbackWriter; }

    public void commit( Object writer )
    {
        replay.getContext().getDisplay().setCurrent( String.valueOf( writer ) );
    }

    /**
     * Mode 0 shows the recording that starts, mode 6 a recording that could not start; other
     * modes leave the display as it is.
     */
    public void setMode( int mode )
    {
        if ( mode == 0 )
            commit( recordWriter );
        else if ( mode == 6 )
            commit( "REC FAILED" );
    }

    /**
     * @return ms as m:ss
     */
    static String formatTime( long ms )
    {
        long s = ms / 1000;
        return s / 60 + ( s % 60 < 10 ? ":0" : ":" ) + s % 60;
    }
}
