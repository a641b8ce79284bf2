package app.session;

import com.belravan.afp.Document;
import com.belravan.afp.PageInstance;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.RegionEnterExitListener;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.Region;

public class PlaybackTiming
    implements PenTipListener, PaperListener, RegionEnterExitListener
{
    public PlaybackTiming( PaperReplay replay ) { }
    public static long getEndMargin() { return 0; }
    public int getState() { return 0; }
    public void penDown( long time, Region region, PageInstance page ) { }
    public void penUp( long time, Region region, PageInstance page ) { }
    public void singleTap( long time, int x, int y ) { }
    public void doubleTap( long time, int x, int y ) { }
    public void onNewDocument( Document doc, int flags ) { }
    public void onNewPage( PageInstance page ) { }
    public void regionEnter( long time, Region region, PageInstance page ) { }
    public void regionExit( long time, Region region, PageInstance page ) { }
}
