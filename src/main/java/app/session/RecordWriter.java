package app.session;

public class RecordWriter
{
    public void markStarted() { }
    public void markContinued() { }
    public void setClipDuration( long ms ) { }
    public void setTotalDuration( long ms ) { }
    public void addBookmark() { }
    public void setActive( boolean on ) { }
}
