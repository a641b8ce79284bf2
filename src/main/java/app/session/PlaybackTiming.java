package app.session;

import com.belravan.afp.Document;
import com.belravan.afp.PageInstance;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.RegionEnterExitListener;
import com.belravan.geom.Rectangle;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.Region;

/**
 * The printed paper controls. A tap on one acts on the replay; by area id: 2 record, 3 stop,
 * 4 pause, 5 bookmark, 6 seek back, 7 seek forward, 8 previous bookmark, 9 next bookmark,
 * 10 the position bar (the whole session), 11 the clip bar (within the playing clip). Areas 12
 * to 18 have no control.
 */
public class PlaybackTiming
    implements PenTipListener, PaperListener, RegionEnterExitListener
{
    /** How far the seek controls move, in ms */
    private static final long SEEK_STEP = 5000L;
    private final PaperReplay replay;
    /** The control under the pen, 0 for none */
    private int state;
    private Region region;
    private PageInstance page;

    public PlaybackTiming( PaperReplay replay )
    {
        this.replay = replay;
    }

    /** A jump landing closer than this to the end of a session goes to its end */
    public static long getEndMargin()
    {
        return 1000L;
    }

    public int getState()
    {
        return state;
    }

    public void penDown( long time, Region region, PageInstance page )
    {
        int id = region.getAreaId();
        state = (2 <= id && id <= 11) ? id : 0;
        this.region = region;
        this.page = page;
    }

    /**
     * Every control but record needs a session, else the "no session" message shows. While
     * recording or playing the indicator shows the control tapped.
     */
    public void singleTap( long time, int x, int y )
    {
        if (state == 0 || (state != 2 && replay.handleNoSession()))
            return;
        if (replay.canProcessOpenPaperEvents())
            replay.setIndicator( state );
        switch (state)
        {
        case 2: replay.startRecording( true ); break;
        case 3: replay.stopSession(); break;
        case 4: replay.togglePlayback( true ); break;
        case 5: replay.pauseTapped(); break;
        case 6: replay.seekBackward( SEEK_STEP ); break;
        case 7: replay.seekForward( SEEK_STEP ); break;
        case 8: replay.jumpPrevious(); break;
        case 9: replay.jumpNext(); break;
        case 10: replay.setPosition( position( x ) ); break;
        case 11: replay.seekPlayback( position( x ) ); break;
        }
    }

    /** x across the bar as 0 (left end) to 65535 (right end) */
    private int position( int x )
    {
        Rectangle bar = replay.regionBounds( page, region );
        return (int) ((x - bar.getX()) * 65535L / bar.getWidth());
    }

    public void penUp( long time, Region region, PageInstance page ) { }
    public void doubleTap( long time, int x, int y ) { }
    public void onNewDocument( Document doc, int flags ) { }
    public void onNewPage( PageInstance page ) { }
    public void regionEnter( long time, Region region, PageInstance page ) { }
    public void regionExit( long time, Region region, PageInstance page ) { }
}
