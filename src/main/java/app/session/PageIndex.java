package app.session;

import com.belravan.storage.PenletStorage;

import java.io.IOException;
import java.util.Vector;

public class PageIndex
{
    public PageIndex( PenletStorage storage ) { }
    public void add( long pageId, long sessionId, boolean x ) { }
    public void collectSessions( long pa, Vector sessions ) throws IOException { }
}
