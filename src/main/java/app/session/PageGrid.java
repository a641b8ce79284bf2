package app.session;

import com.belravan.afp.PageAddress;
import com.belravan.afp.PageInstance;
import com.belravan.geom.Stroke;
import com.belravan.penlet.DataSender;
import com.belravan.penlet.Region;
import com.belravan.penlet.RegionCollection;
import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The times at which the notes on one page were written. The page is cut into square cells, and
 * each cell that notes cover keeps the time they were written at, so that a tap on the notes finds
 * it. Kept in the file grids/<document guid>/<copy>/<page>: a count (int), then per cell its key
 * (int) and time (long).
 */
public class PageGrid
{
    /** The side of a cell in AU: a quarter of an inch. */
    private static final int CELL = 150;

    public PageInstance page;
    /** Times (Long) by cell (Integer: row << 16 | column). */
    private final Hashtable cells = new Hashtable();
    private boolean modified;

    private PageGrid( PageInstance page )
    {
        this.page = page;
    }

    /**
     * An empty grid for the page. Each cell keeps its own time and every region outside the paper
     * controls goes on the grid, so the time and the regions are not needed.
     */
    public static PageGrid create( PageInstance page, long time, RegionCollection rc )
    {
        return new PageGrid( page );
    }

    /**
     * @return the stored grid of the page, or null when there is none or it can't be read
     */
    public static PageGrid load( PageInstance page, PenletStorage storage, RegionCollection rc )
    {
        PageGrid grid = new PageGrid( page );
        try
        {
            DataInputStream in = new DataInputStream( new ReadBuffer( storage.openInputStream( pathFor( page ) ), 256 ) );
            try
            {
                for ( int n = in.readInt(); --n >= 0; )
                    grid.cells.put( new Integer( in.readInt() ), new Long( in.readLong() ) );
            }
            finally
            {
                in.close();
            }
        }
        catch ( IOException e )
        {
            return null;
        }
        return grid;
    }

    public static String pathFor( PageInstance page )
    {
        return "grids/" + page.getDocument().getGUID() + "/" + page.getCopy() + "/" + page.getPage();
    }

    /** Removes the grids of every page of that copy of the document. */
    public static void retire( String guid, int copy, PenletStorage storage ) throws IOException
    {
        storage.delete( "grids/" + guid + "/" + copy );
    }

    /**
     * Sends each stored grid modified at or after since, under its own path. With ranges (start and
     * end page addresses) only the grids of pages in them are sent.
     */
    public static void sendGrids( DataSender sender, long since, PenletStorage storage, Vector ranges ) throws IOException
    {
        for ( Enumeration e = storage.list( "grids", "*", true ); e.hasMoreElements(); )
        {
            String path = (String) e.nextElement();
            // Only a grid file, guid/copy/page, reads as a page address; its folders don't.
            long pa = PageAddress.toPageAddress( path.replace( '/', '.' ) );
            if ( pa == -1L || ( ranges != null && !PageRefParser.matches( pa, ranges ) ) )
                continue;
            path = "grids/" + path;
            if ( storage.getModifiedTime( path ) >= since )
                sender.sendDataFile( path, path );
        }
    }

    /** Any area outside the paper controls (area ids 2 to 18) has its strokes on the grid. */
    public static boolean isGridRegion( Region region )
    {
        int id = region.getAreaId();
        return id < 2 || id > 18;
    }

    public PageInstance getPage()
    {
        return page;
    }

    /** True when strokes were added since the grid was loaded or saved. */
    public boolean isModified()
    {
        return modified;
    }

    /** A failure is logged, and the grid stays modified. */
    public synchronized void save( PenletStorage storage )
    {
        try
        {
            DataOutputStream out = new DataOutputStream( storage.openOutputStream( pathFor( page ) ) );
            try
            {
                out.writeInt( cells.size() );
                for ( Enumeration e = cells.keys(); e.hasMoreElements(); )
                {
                    Integer cell = (Integer) e.nextElement();
                    out.writeInt( cell.intValue() );
                    out.writeLong( ( (Long) cells.get( cell ) ).longValue() );
                }
            }
            finally
            {
                out.close();
            }
            modified = false;
        }
        catch ( IOException e )
        {
            Log.error( "PageGrid", "save", "Unable to save " + pathFor( page ) + ": " + e );
        }
    }

    /**
     * Marks the cells the stroke passes through with the time, the cells between two points
     * included. Full stroke data (a stroke written while paused) takes every cell; bookmark only
     * (written while the audio runs) it only adds its time where a cell has none, so the notes
     * already there keep theirs.
     */
    public synchronized void addStroke( Stroke s, long time, boolean bookmarkOnly )
    {
        int x = s.getX( 0 );
        int y = s.getY( 0 );
        mark( x, y, time, bookmarkOnly );
        for ( int i = 1; i < s.getCount(); i++ )
        {
            int dx = s.getX( i ) - x;
            int dy = s.getY( i ) - y;
            // Steps shorter than a cell skip no cell on the way.
            int steps = Math.max( Math.abs( dx ), Math.abs( dy ) ) / CELL + 1;
            for ( int k = 1; k <= steps; k++ )
                mark( x + dx * k / steps, y + dy * k / steps, time, bookmarkOnly );
            x += dx;
            y += dy;
        }
        modified = true;
    }

    private void mark( int x, int y, long time, boolean bookmarkOnly )
    {
        Integer cell = cellAt( x, y );
        if ( !bookmarkOnly || !cells.containsKey( cell ) )
            cells.put( cell, new Long( time ) );
    }

    private static Integer cellAt( int x, int y )
    {
        return new Integer( ( y / CELL ) << 16 | ( x / CELL ) );
    }

    /**
     * @return the time of the cell under the point, or Integer.MIN_VALUE when it is empty
     */
    public long timeAt( int x, int y )
    {
        Long time = (Long) cells.get( cellAt( x, y ) );
        return time == null ? Integer.MIN_VALUE : time.longValue();
    }

    /**
     * @return the earliest time from start to end (both inclusive), or Integer.MIN_VALUE when none
     *         is
     */
    public long firstTime( long start, long end )
    {
        return timeIn( start, end, true );
    }

    /**
     * @return the latest time from start to end (both inclusive), or Integer.MIN_VALUE when none is
     */
    public long lastTime( long start, long end )
    {
        return timeIn( start, end, false );
    }

    private long timeIn( long start, long end, boolean first )
    {
        long found = Integer.MIN_VALUE;
        for ( Enumeration e = cells.elements(); e.hasMoreElements(); )
        {
            long time = ( (Long) e.nextElement() ).longValue();
            if ( start <= time && time <= end && ( found == Integer.MIN_VALUE || ( first ? time < found : time > found ) ) )
                found = time;
        }
        return found;
    }
}
