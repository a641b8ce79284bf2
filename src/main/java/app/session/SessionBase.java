package app.session;

import com.belravan.afp.PageInstance;
import com.belravan.paperreplay.PaperReplay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public abstract class SessionBase extends SessionRef
{
    protected Vector clips = new Vector();
    protected long duration;
    protected Vector pageRefs = new Vector();
    protected boolean dirty;
    protected int bookmarkCount;
    public boolean annotationPending;

    protected SessionBase( PaperReplay replay )
    {
        super( replay );
    }

    protected void writeInfo( DataOutputStream out, byte version ) throws IOException
    {
        throw new IOException( "TODO" );
    }

    protected abstract ClipInfo readClip( DataInputStream in, byte version );

    protected void trackPage( PageInstance page, long time )
    {
    }

    protected void writePageRefs( DataOutputStream out, byte version ) throws IOException
    {
    }

    protected void readPageRefs( DataInputStream in ) throws IOException
    {
    }

    protected PageRef readPageRef( DataInputStream in, byte version ) throws IOException
    {
        return null;
    }

    public GridlessAnnotation createAnnotation( int page, String guid, byte copy )
    {
        return null;
    }

    public void resetAnnotations()
    {
    }
}
