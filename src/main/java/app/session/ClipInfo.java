package app.session;

public abstract class ClipInfo
{
    public long getStartTime() { return 0; }
    public long getDuration() { return 0; }
    public long getEndTime() { return 0; }
    public String getFileName() { return null; }
    public int[] getBookmarks() { return null; }
    public int getBookmarkCount() { return 0; }
}
