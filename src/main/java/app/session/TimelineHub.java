package app.session;

public class TimelineHub
{
    private final RecordWriter recordWriter = new RecordWriter();
    private final PlaybackWriter playbackWriter = new PlaybackWriter();
    public RecordWriter getRecordWriter() { return recordWriter; }
    public PlaybackWriter getPlaybackWriter() { return playbackWriter; }
    public void commit( Object writer ) { }
    public void setMode( int mode ) { }
}
