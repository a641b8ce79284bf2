package app.session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * What the session info keeps of one audio clip: when it started (internal time), how long it is,
 * its file, and its bookmarks in ms into the clip, in order
 */
public abstract class ClipInfo
{
    protected long startTime;
    protected long duration;
    protected String fileName;
    /** The first bookmarkCount entries are used. */
    protected int[] bookmarks = new int[0];
    protected int bookmarkCount;

    public long getStartTime() { return startTime; }
    public long getDuration() { return duration; }
    public long getEndTime() { return startTime + duration; }
    public String getFileName() { return fileName; }
    public int[] getBookmarks() { return bookmarks; }
    public int getBookmarkCount() { return bookmarkCount; }

    /**
     * @return the index of the new bookmark, kept in order
     */
    protected int insertBookmark( int ms )
    {
        if ( bookmarkCount == bookmarks.length )
        {
            int[] grown = new int[bookmarkCount + 4];
            System.arraycopy( bookmarks, 0, grown, 0, bookmarkCount );
            bookmarks = grown;
        }
        int i = bookmarkCount;
        for ( ; i > 0 && bookmarks[i - 1] > ms; i-- )
            bookmarks[i] = bookmarks[i - 1];
        bookmarks[i] = ms;
        bookmarkCount++;
        return i;
    }

    /**
     * Start time, duration, file name, then the bookmarks as read by read().
     */
    void write( DataOutputStream out ) throws IOException
    {
        out.writeLong( startTime );
        out.writeLong( duration );
        out.writeUTF( fileName );
        writeBookmarks( out );
    }

    /**
     * The bookmark count, then each bookmark (int, ms into the clip).
     */
    void writeBookmarks( DataOutputStream out ) throws IOException
    {
        out.writeInt( bookmarkCount );
        for ( int i = 0; i < bookmarkCount; i++ )
            out.writeInt( bookmarks[i] );
    }

    void read( DataInputStream in ) throws IOException
    {
        startTime = in.readLong();
        duration = in.readLong();
        fileName = in.readUTF();
        int count = in.readInt();
        bookmarks = new int[count];
        for ( int i = 0; i < count; i++ )
            bookmarks[i] = in.readInt();
        bookmarkCount = count;
    }
}
