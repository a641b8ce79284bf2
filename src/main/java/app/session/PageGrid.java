package app.session;

import com.belravan.afp.PageInstance;
import com.belravan.geom.Stroke;
import com.belravan.penlet.DataSender;
import com.belravan.penlet.Region;
import com.belravan.penlet.RegionCollection;
import com.belravan.storage.PenletStorage;

import java.io.IOException;
import java.util.Vector;

public class PageGrid
{
    public PageInstance page;
    public static PageGrid create( PageInstance page, long time, RegionCollection rc ) { return null; }
    public static PageGrid load( PageInstance page, PenletStorage storage, RegionCollection rc ) { return null; }
    public static String pathFor( PageInstance page ) { return "grids/x"; }
    public static void retire( String guid, int copy, PenletStorage storage ) throws IOException { }
    public static void sendGrids( DataSender sender, long since, PenletStorage storage, Vector ranges ) throws IOException { }
    public static boolean isGridRegion( Region region ) { return false; }
    public PageInstance getPage() { return page; }
    public boolean isModified() { return false; }
    public void save( PenletStorage storage ) { }
    public void addStroke( Stroke s, long time, boolean bookmarkOnly ) { }
    public long timeAt( int x, int y ) { return Integer.MIN_VALUE; }
    public long firstTime( long start, long end ) { return Integer.MIN_VALUE; }
    public long lastTime( long start, long end ) { return Integer.MIN_VALUE; }
}
