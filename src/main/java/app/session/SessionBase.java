package app.session;

import com.belravan.afp.PageInstance;
import com.belravan.paperreplay.PaperReplay;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The stored half of a session: its clips, pages and gridless annotations, and the formats of
 * session.info and session.pages
 */
public abstract class SessionBase extends SessionRef
{
    protected Vector clips = new Vector();
    protected long duration;
    protected Vector pageRefs = new Vector();
    protected boolean dirty;
    protected int bookmarkCount;
    public boolean annotationPending;
    private Vector annotations = new Vector();

    protected SessionBase( PaperReplay replay )
    {
        super( replay );
    }

    /**
     * What readHeader reads (magic, version, reserved byte, features, id, end time, timestamp,
     * name), then the clip count and each clip, then in version 3 the annotation count and each
     * annotation.
     */
    protected void writeInfo( DataOutputStream out, byte version ) throws IOException
    {
        out.writeShort( 0xFACE );
        out.writeByte( version );
        out.writeByte( 0 );
        out.writeInt( 0 );
        out.writeLong( startTime );
        out.writeLong( endTime );
        out.writeLong( timestamp );
        out.writeUTF( name );
        out.writeInt( clips.size() );
        for ( int i = 0; i < clips.size(); i++ )
            ( (ClipInfo) clips.elementAt( i ) ).write( out );
        if ( version == 3 )
        {
            out.writeInt( annotations.size() );
            for ( int i = 0; i < annotations.size(); i++ )
                ( (GridlessAnnotation) annotations.elementAt( i ) ).write( out );
        }
    }

    /**
     * A clip that can't be read comes back without a file name, and fails the whole info.
     */
    protected void readBody( DataInputStream dis, byte version ) throws IOException
    {
        super.readBody( dis, version );
        clips = new Vector();
        duration = 0;
        bookmarkCount = 0;
        for ( int n = dis.readInt(), i = 0; i < n; i++ )
        {
            ClipInfo clip = readClip( dis, version );
            if ( clip.getFileName() == null )
                throw new IOException( "Bad clip " + i + " in " + getDirPath() );
            clips.addElement( clip );
            duration += clip.getDuration();
            bookmarkCount += clip.getBookmarkCount();
        }
        annotations = new Vector();
        if ( version == 3 )
        {
            for ( int n = dis.readInt(), i = 0; i < n; i++ )
                annotations.addElement( new GridlessAnnotation( dis ) );
        }
    }

    protected abstract ClipInfo readClip( DataInputStream in, byte version );

    /**
     * Keeps a ref to the page unless one is kept already.
     */
    protected void trackPage( PageInstance page, long time )
    {
        long pa = page.getPageAddress();
        for ( int i = 0; i < pageRefs.size(); i++ )
        {
            if ( ( (PageRef) pageRefs.elementAt( i ) ).getPageAddress() == pa )
                return;
        }
        pageRefs.addElement( new PageRef( pa ) );
    }

    /**
     * session.pages: magic 51902 (ushort), version (ubyte), reserved (ubyte), count (ushort),
     * then one page address (long) per ref.
     */
    protected void writePageRefs( DataOutputStream out, byte version ) throws IOException
    {
        out.writeShort( 51902 );
        out.writeByte( version );
        out.writeByte( 0 );
        out.writeShort( pageRefs.size() );
        for ( int i = 0; i < pageRefs.size(); i++ )
            out.writeLong( ( (PageRef) pageRefs.elementAt( i ) ).getPageAddress() );
    }

    /**
     * Appends the refs of a session.pages file to pageRefs.
     */
    protected void readPageRefs( DataInputStream in ) throws IOException
    {
        int magic = in.readUnsignedShort();
        if ( magic != 51902 )
            throw new IOException( "Invalid page refs magic: " + magic );
        byte version = in.readByte();
        in.readUnsignedByte();
        for ( int n = in.readUnsignedShort(); --n >= 0; )
            pageRefs.addElement( readPageRef( in, version ) );
    }

    protected PageRef readPageRef( DataInputStream in, byte version ) throws IOException
    {
        return new PageRef( in.readLong() );
    }

    /**
     * The new annotation is kept with the session, which must then be stored again.
     */
    public GridlessAnnotation createAnnotation( int page, String guid, byte copy )
    {
        GridlessAnnotation annotation = new GridlessAnnotation( page, guid, copy );
        annotations.addElement( annotation );
        dirty = true;
        return annotation;
    }

    public void resetAnnotations()
    {
        annotations.removeAllElements();
    }
}
