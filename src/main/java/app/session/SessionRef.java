package app.session;

import com.belravan.display.BrowseList;
import com.belravan.display.Image;
import com.belravan.i18n.Formatter;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;

/**
 * A representation of a recording session as stored on the filesystem. Can be
 * loaded without loading the whole session. Can be used to load the full
 * session, if desired.
 */
public class SessionRef implements BrowseList.Item {
    protected PaperReplay replay;
    /** A variety of flags defining the type of recording: normal, paperless, etc. */
    protected static byte UNKNOWN      = 0;
    protected static byte PAPERLESS    = 1;
    protected static byte PAGES        = 2;

    /** The time the recording started. This is considered the ID for this session. */
    public               long startTime;
    public               long endTime;
    /** The creation time of the recording. */
    public               long timestamp;

    protected            byte   type;

    /** Cached display text. */
    Object text;

    protected String version;
    protected String name;


    protected SessionRef( final PaperReplay replay ) {
        this.replay = replay;
    }

    /**
     * Create a SessionRef with only its id set.
     * 
     * @param id
     *            the session id is the start time
     */
    private SessionRef( final long id, final PaperReplay replay ) {
        // With endTime -1, containsTime() is false for any non-negative start time until the info
        // file is read.
        this( id /*startTime*/, -1 /*endTime*/, UNKNOWN /*type*/, null /*Name*/, 0 /*timestamp*/, replay );
    }

    /**
     * Create a named SessionRef.
     */
    SessionRef( final long a_start_time, final long endTime, final byte type, final String a_name, final long a_timestamp, final PaperReplay replay ) {
        this( replay );
        this.startTime = a_start_time;
        this.endTime = endTime;
        this.setType( type );
        this.setName( a_name );
        this.timestamp = a_timestamp;
    }

    public long getId() {
        return this.startTime;
    }

    public long getSortKey() {
        return this.startTime;
    }

    public String getName() {
        return this.name;
    }

    /**
     * Falls back to the creation timestamp when the name is null or blank.
     */
    public String getDisplayName() {
        String s_name = this.getName();
        if ( s_name == null || s_name.trim().length() == 0 ) {
            s_name = this.getDateString();
        }
        return s_name;
    }

    /**
     * Load the fields with data. After this method, the SessionRef object looks
     * identical to the one as stored on disk when it was saved
     * @param  the_input_stream The SessionRef info file.
     */
    protected void readHeader( final DataInputStream the_input_stream ) throws IOException {
        // read magic
        final int magic = the_input_stream.readUnsignedShort();

        if ( 0xFACE != magic ) {
            throw new IOException( "Invalid magic: 0x" + Integer.toHexString( magic ) );
        }

        // read version (1 byte)
        final int version = the_input_stream.readByte();

        switch ( version ) {
            case 2:
            case 3:
                readBody( the_input_stream, (byte) version );
                break;
            default:
                throw new IOException( "Unsupported version: 0x" + Integer.toHexString( version & 0xFF ) );
        }
    }

    /**
     * @return a value that can be used as the hash for java objects.
     */
    public int hashCode() {
        return (int) ( this.startTime & 0x00FFFFFF ) | (int) ( this.endTime & 0x00FFFFFF );
    }

    /**
     * A ref whose name is null equals nothing, itself included. Vector.removeElement() and
     * indexOf() rely on this method.
     */
    public boolean equals( final Object o ) {
        if ( o instanceof SessionRef ) {
            final SessionRef other = (SessionRef) o;
            final String s_my_name = this.getName();
            return ( this.timestamp == other.timestamp &&
                     s_my_name != null &&
                     s_my_name.equals( other.getName() ) &&
                     this.startTime == other.startTime &&
                     this.getType() == other.getType() &&
                     this.endTime == other.endTime
            );
        }
        else {
            return false;
        }
    }

    /**
     * Read the info file of this SessionRef.
     */
    protected void load( final PenletStorage ps ) throws IOException {
        final DataInputStream dis = new DataInputStream( new ReadBuffer( ps.openInputStream( this.getPath( "session.info" ) ), 32 ) );
        try {
            this.readHeader( dis );
        }
        finally {
            try {
                dis.close();
            }
            catch ( IOException e ) {
            }
        }
    }

    public String getDateString() {
        final Date date = new Date( this.timestamp );
        final Calendar cal = Calendar.getInstance();
        cal.setTime( date );
        return Formatter.getFormatter().formatDateTime( cal, 2 );
    }


    protected final void deleteDir( final PenletStorage ps ) throws IOException {
        final String dirname = this.getDirPath();
        if ( ps.exists( dirname ) ) {
            Log.info( "SessionRef", "delete", "Deleting " + dirname + "..." );
            ps.delete( dirname );
        }
    }

    /**
     * @param  dirname   The directory name (with the given prefix)
     * @return           The SessionRef for the directory name, or null.
     */
    public final static SessionRef fromDirName( final String dirname, final PaperReplay a_replay ) {
        final String substring;

        substring = dirname.substring( "PRS-".length() );
        try {
            return SessionRef.open( Long.parseLong( substring, 16 ), a_replay );
        }
        catch ( final Exception ex ) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Create and load a SessionRef from disk.
     * @param  id            The session id.
     * @return               The session ref.
     */
    public final static SessionRef open( final long id, final PaperReplay a_replay ) {

        final PenletStorage l_pen_storage = a_replay.getInternalStorage();
        SessionRef ref = new SessionRef( id, a_replay );
        ref.setType( ref.detectType( l_pen_storage ) );

        try {
            ref.load( l_pen_storage );

        }
        catch ( final IOException ioe ) {
            ref = RecordingSession.reopenSession( ref, a_replay );
        }  // A full session is only reopened if reading the SessionRef file fails.
        catch ( final Exception e ) {
            Log.info( "SessionRef", "openSessionRef", "Got " + e + " during load of " + ref + ", deleting it" );
            try {
                ref.deleteDir( l_pen_storage );
            }
            catch ( final IOException ex ) {
                ex.printStackTrace();
            }
            ref = null;
        }
        return ref;
    }

    /**
     * Given an absolute timestamp, return a formatted date and time string.
     * @param  timestamp
     * @return           The time
     */
    protected static String formatDate( final long timestamp ) {
        final Date date = new Date( timestamp );
        final Calendar cal = Calendar.getInstance();
        cal.setTime( date );

        final Formatter formatter = Formatter.getFormatter();
        return formatter.formatDateTime( cal, 2 );
    }

    /**
     * Never returns UNKNOWN. A storage error counts as paperless.
     */
    protected final byte detectType( final PenletStorage storage ) {
        final String filename = this.getPath( "session.pages" );
        try {
            if ( storage.exists( filename ) ) {
                return PAGES;
            }
        }
        catch ( IOException ex ) {
            ex.printStackTrace();
        }
        return PAPERLESS;
    }


    /**
     * @return the path to the directory holding the session data.
     * @see getPath */
    protected String getDirPath() {
        return "sessions/PRS-" + HexFormat.toHex( this.startTime );
    }

    /**
     * @param  filename
     * @return          the full path of the session data referenced by
     *                  filename
     */
    protected String getPath( final String filename ) {
        return this.getDirPath() + "/" + filename;
    }

    /**
     * @return the full path of filename inside subdir of the session directory
     */
    protected String getPathIn( final String filename, final String subdir ) {
        return this.getPath( subdir + "/" + filename );
    }

    /**
     * @return the current time in milliseconds.
     */
    protected static long now() {
        return System.currentTimeMillis();
    }

    /**
     * After the version: reserved byte and features int (both skipped), session id, endTime,
     * timestamp, UTF name.
     */
    protected void readBody( final DataInputStream dis, final byte formatVersion ) throws IOException {
        switch ( formatVersion ) {
            case 2:
                this.version = "0.2";
                break;
            case 3:
                this.version = "0.3";
                break;
            default:
                throw new IllegalArgumentException( "Bad version: " + ( formatVersion & 0xFF ) );
        }

        //ignore reserved and features for now
        // reserved
        dis.readByte();
        // features
        dis.readInt();

        // sessionID
        final long id = dis.readLong();
        // The id stored in the file must equal the one the ref was opened with. Otherwise open()
        // falls back to reopening the session.
        if ( id != this.startTime ) {
            throw new IOException( "ID corrupted : Got 0x" + HexFormat.toHex( id ) + ", should be " + this.startTime );
        }

        this.endTime = dis.readLong();
        this.timestamp = dis.readLong();

        // Session Name
        final String s_name = dis.readUTF();
        this.setName( s_name );
    }

    public String getVersion() {
        return this.version;
    }

    /**
     * A paperless ref's cached text carries the "* " prefix, so the cache is dropped when the ref
     * becomes a pages session.
     */
    protected synchronized void setType( byte type ) {
        if ( this.type == PAPERLESS && type == PAGES ) {
            text = null;
        }
        this.type = type;
    }

    /**
     * @return the PAPERLESS, UNKNOWN, or PAGES constants.
     */
    protected synchronized byte getType() {
        return this.type;
    }

    /**
     * UNKNOWN counts as not paperless, so such refs go to the paper list.
     */
    public boolean isPaperless() {
        return this.getType() == PAPERLESS;
    }

    public synchronized void setName( final String a_name ) {
        this.name = a_name;
        text = null;
    }

    public String getAudioMimeType() {
        return null;
    }

    public InputStream getAudioStream() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    /**
     * Built once and then reused until it is cleared. Paperless sessions get a "* " prefix.
     */
    public synchronized Object getText() {
        if ( text == null ) {
            text = this.getDisplayName();

            if ( this.isPaperless() ) {
                // cache text with asterisk
                if ( text instanceof String ) {
                    text = "* ".concat( (String) text );
                }
                else {
                    text = "* " + text; // display object in place of string
                }
            }
        }

        return text;
    }

    public boolean isSelectable() {
        return true;
    }

    /**
     * Both ends are inclusive.
     */
    public boolean containsTime( final long time ) {
        return ( this.startTime <= time && time <= this.endTime );
    }

    public String toString() {
        final StringBuffer sb = new StringBuffer();
        sb.append( "ID: 0x" ).append( HexFormat.toHex( this.getId() ) )
            .append( ",Time: [0x" ).append( HexFormat.toHex( this.startTime ) ).append( "-0x" )
            .append( HexFormat.toHex( this.endTime ) ).append( "]" )
            .append( ",Created on: " ).append( this.getDateString() )
            .append( ",Name: " ).append( this.getName() )
            .append( ",Paperless: " ).append( this.isPaperless() );
        return sb.toString();
    }
}
