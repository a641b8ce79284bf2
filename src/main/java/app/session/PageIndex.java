package app.session;

import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The index of the sessions recorded on each page. Each page has a file index/<page id in hex>
 * that holds a count (int) and the ids (long) of its sessions.
 */
public class PageIndex
{
    private final PenletStorage storage;

    public PageIndex( PenletStorage storage )
    {
        this.storage = storage;
    }

    /**
     * Adds the session to the page. Without allowDuplicates a session the page already holds is
     * not added again.
     */
    public void add( long pageId, long sessionId, boolean allowDuplicates ) throws IOException
    {
        Long id = new Long( sessionId );
        Vector ids = read( pageId );
        if ( !allowDuplicates && ids.contains( id ) )
            return;
        ids.addElement( id );
        DataOutputStream out = new DataOutputStream( storage.openOutputStream( pathFor( pageId ) ) );
        try
        {
            out.writeInt( ids.size() );
            for ( int i = 0; i < ids.size(); i++ )
                out.writeLong( ( (Long) ids.elementAt( i ) ).longValue() );
        }
        finally
        {
            out.close();
        }
    }

    /**
     * Adds the ids (Long) of the sessions recorded on the page that the vector doesn't hold yet.
     */
    public void collectSessions( long pa, Vector sessions ) throws IOException
    {
        Vector ids = read( pa );
        for ( int i = 0; i < ids.size(); i++ )
        {
            if ( !sessions.contains( ids.elementAt( i ) ) )
                sessions.addElement( ids.elementAt( i ) );
        }
    }

    /** The session ids of the page; none when it has no file. */
    private Vector read( long pageId ) throws IOException
    {
        Vector ids = new Vector();
        String path = pathFor( pageId );
        if ( storage.exists( path ) )
        {
            DataInputStream in = new DataInputStream( new ReadBuffer( storage.openInputStream( path ), 64 ) );
            try
            {
                for ( int n = in.readInt(); --n >= 0; )
                    ids.addElement( new Long( in.readLong() ) );
            }
            finally
            {
                in.close();
            }
        }
        return ids;
    }

    private static String pathFor( long pageId )
    {
        return "index/" + HexFormat.toHex( pageId );
    }
}
