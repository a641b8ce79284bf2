package app.session;

import com.belravan.paperreplay.PaperReplay;

public class TimelineHub
{
    public TimelineHub( PaperReplay replay ) { }
    private final RecordWriter recordWriter = new RecordWriter();
    private final PlaybackWriter playbackWriter = new PlaybackWriter();
    public RecordWriter getRecordWriter() { return recordWriter; }
    public PlaybackWriter getPlaybackWriter() { return playbackWriter; }
    public void commit( Object writer ) { }
    public void setMode( int mode ) { }
}
