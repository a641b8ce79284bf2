package app.session;

import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.DataSender;
import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The list of session references, kept as a list of paper sessions and a
 * list of paperless sessions. Loading runs in {@link #run()}.
 */
public class SessionList implements Runnable {
    private PaperReplay replay;
    /** The list of paper session refs. */
    private Vector      normalSessions;
    /** The list of paperless session refs. */
    private Vector      paperlessSessions;

    /**
     * Combined list built by getAllRefs(), paperless sessions first. It is rebuilt only when its
     * size differs from the two lists' total, so the reinsert methods empty it to force a rebuild.
     */
    private Vector      allSessions;
    /**
     * Set only when run() finishes, even if loading threw. waitForLoad() waits on it.
     */
    private boolean     loaded;
    /**
     * Checked between entries by the load loops so abortLoad() can stop a load early. The lists
     * may then be only partly filled.
     */
    private volatile boolean aborting;
    /**
     * True from resetFlags(), before the load thread starts, until run() ends. waitForLoad() does
     * not block when it is false.
     */
    private boolean     loading;

    private final static void log( final String method, final String msg ) {
        PaperReplay.logVerbose( "SessionList", method, msg );
    }

    public SessionList( final PaperReplay replay ) {
        this.replay = replay;
        this.normalSessions = new Vector( 100 );
        this.paperlessSessions = new Vector( 100 );
        this.allSessions = new Vector();
    }

    /**
     * Synchronize the list
     * 
     * @param paPageRanges
     *            pairs of start and end page addresses. If null or empty the
     *            paperless sessions are sent as well.
     * @param dontUseIndex
     *            if true the page ranges are not resolved and all paper
     *            sessions are sent.
     */
    public void synchronize( final long since, final DataSender sender, final String version, final Vector paPageRanges, final boolean dontUseIndex ) {
        // The lists are read below, so a load that is still running must finish first.
        this.waitForLoad();
        Enumeration targetSessionsRefs = null;

        // Paperless sessions are sent only when there are no page ranges. An IOException here ends
        // the whole sync, and no paper sessions are sent.
        if ( paPageRanges == null || paPageRanges.size() == 0 ) {
            targetSessionsRefs = this.paperlessSessions.elements();
            try {
                syncSessions( since, sender, targetSessionsRefs, version, null );
            }
            catch ( IOException e ) {
                return;
            }
        }

        // Stays false when the ranges are null, have an odd length, or dontUseIndex is set. In
        // those cases every paper session is sent below, with the ranges passed through.
        boolean ok = false; // false until PA is valid.
        if ( paPageRanges != null && !dontUseIndex ) {
            int length = paPageRanges.size();
            // Ranges are read as start/end pairs, so only an even count can be walked.
            if ( ( length % 2 ) == 0 ) {
                ok = true;
            }
            else {
                Log.error( "SessionList", "synchronize", "Not an odd number of elements: " + length );
            }
        }

        if ( ok ) {
            final Vector a_recording_sessions = new Vector();

            // Read in indexes
            final PageIndex index = new PageIndex( replay.getInternalStorage() );
            try {
                long start, end;
                // i is advanced twice in the body, once for each end of a pair.
                for ( int i = 0; i < paPageRanges.size(); ) {
                    // For each range in all the pageRanges.
                    start = ( (Long) paPageRanges.elementAt( i++ ) ).longValue(); // This pair of longs 
                    end = ( (Long) paPageRanges.elementAt( i++ ) ).longValue();   // define the chapters start and end PAs.
                    
                    // For each chapters begin and end, get all inbetween for the session.
                    for ( long pa = start; pa <= end; pa = PageRefParser.nextPage( pa ) ) {
                        index.collectSessions( pa, a_recording_sessions );
                    }
                }
            }
            catch ( final IOException ex ) {
                // If the index can't be read, the code falls back to sending all paper sessions
                // with the ranges.
                ok = false;
                Log.error( "SessionList", "synchronize", "Error accessing indexes: " +
                                                     "paRanges=" + PaperReplay.formatRanges( paPageRanges ) + " ex=" + ex );

                ex.printStackTrace();

            }

            // Now we have a list of recordings we want to sync.
            if ( ok ) {
                // Send the sessions one by one.
                for ( int i_recording_session = a_recording_sessions.size(); --i_recording_session >= 0; ) {
                    final Long lsessionId = (Long) a_recording_sessions.elementAt( i_recording_session );
                    final long l_session_epoch = lsessionId.longValue();
                    
                    // A session id with no ref or no restorable session is logged and skipped.
                    // Only a send failure stops the loop.
                    final SessionRef sref = SessionRef.open( l_session_epoch, replay );
                    if ( sref != null ) {
                        final RecordingSession l_session = RecordingSession.restoreFrom( sref, replay );
                        if ( l_session != null ) {
                            try {
                                l_session.sendDirtyFiles( sender, since, version, null );
                            }
                            catch ( final IOException ex ) {
                                Log.error( "SessionList", "synchronize",
                                        "Error synchronizing session: id=0x" + HexFormat.toHex( l_session_epoch ) );
                                ex.printStackTrace();
                                // Ends the sync. The remaining sessions are not sent, and the
                                // fallback below does not run.
                                return;
                            }
                        }
                        else {
                            Log.error( "SessionList", "synchronize", "No session: id=0x" + HexFormat.toHex( l_session_epoch ) );
                        }
                    }
                    else {
                        Log.error( "SessionList", "synchronize", "No SessionRef: id=0x" + HexFormat.toHex( l_session_epoch ) );
                    }
                }
            }
        }

        if ( !ok ) {
            // Send the sessions one by one.
            final Enumeration en = normalSessions.elements();
            try {
                syncSessions( since, sender, en, version, paPageRanges );
            }
            catch ( final IOException e ) {
                return;
            }
        }
    }

    /**
     * Returns a new array filled from the list at the time of the call. Later changes to the list
     * don't show in it.
     */
    public SessionRef[] getSessions( final boolean paperless ) {
        final Vector vec = ( paperless ) ? this.paperlessSessions : this.normalSessions;
        final SessionRef[] sessions = new SessionRef[ vec.size() ];
        vec.copyInto( sessions );
        return sessions;
    }

    /**
     * Blow away any cached texts
     */
    public void clearTexts() {
        Vector vec;
        final Vector[] vecs = { paperlessSessions, normalSessions };
        for ( int i = vecs.length; --i >= 0; ) {
            vec = vecs[ i ];
            int j = vec.size();
            while ( --j >= 0 ) {
                final SessionRef sref = (SessionRef) vec.elementAt( j );
                sref.text = null;
            }
        }
    }

    /**
     * Send the sessions of the enumeration. Stops at the first session that
     * can't be restored.
     */
    private void syncSessions( final long a_since, final DataSender a_data_sender, final Enumeration a_session_refs, final String a_version, final Vector a_ranges ) throws IOException {
        // Stops quietly at the first ref whose session can't be restored. A send failure is
        // rethrown as a plain IOException that carries only the message.
        while ( a_session_refs.hasMoreElements() ) {
            
            final SessionRef sref = (SessionRef) a_session_refs.nextElement();
            final RecordingSession session = RecordingSession.restoreFrom( sref, replay );
            
            if ( session == null ) {
                Log.error( "SessionList", "syncSessions", "sessionRef=" + sref + " session=null" );
                return;
            }
            try {
                session.sendDirtyFiles( a_data_sender, a_since, a_version, a_ranges );
            }
            catch ( final IOException ioe ) {
                ioe.printStackTrace();
                throw new IOException( ioe.getMessage() );
            }
        }
    }

    /**
     * Blocks until data is loaded.
     */
    public synchronized void waitForLoad() {
        if ( this.loading ) {
            while ( !loaded ) {
                try {
                    // wait() releases the monitor, which lets run() take it in its finally block
                    // to set loaded and notify.
                    wait();
                }
                catch ( final InterruptedException e ) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * @return true if loading is aborting
     */
    public synchronized boolean abortLoad() {
        if ( loading ) {
            aborting = true;
            // Holding the monitor across wait() is fine here, because wait() gives it up until
            // run() notifies.
            waitForLoad();
            aborting = false;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The flags are set under the lock before loading starts, so that callers of waitForLoad()
     * block. The finally block always wakes them.
     */
    public void run() {
        synchronized ( this ) {
            loaded = false;
            loading = true;
        }
        try {
            Trace.start();
            final int count = loadAll();
            Trace.stop( "SessionList", "run", "Load for for " + count + " sessions" );
        }
        finally {
            synchronized ( this ) {
                loaded = true;
                loading = false;
                notifyAll();
            }
        }
    }

    public void save() {
        // If a load had to be aborted, the lists are partial, and writing them would store an
        // incomplete cache.
        if ( !abortLoad() ) {
            storeRefs( "sessions.dat", replay.getInternalStorage() );
        }
    }

    public void reset() {
        abortLoad();
        clearSessions();
    }

    /**
     * Reset this list to only load it again.
     */
    public void clearSessions() {
        normalSessions.removeAllElements();
        paperlessSessions.removeAllElements();
        allSessions.removeAllElements();
    }

    public synchronized void resetFlags() {
        loading = true;
        loaded = false;
        aborting = false;
    }

    public RecordingSession findSession( final String sessionId ) {
        long id;
        try {
            // Ids are the hex form of the start time. Text that doesn't parse returns null without
            // waiting for the load.
            id = Long.parseLong( sessionId, 16 );
        }
        catch ( final Exception ex ) {
            return null;
        }
        this.waitForLoad();

        SessionRef sref = findEnclosing( id, this.normalSessions );
        if ( sref == null ) {
            sref = findEnclosing( id, this.paperlessSessions );
        }

        // An enclosing session is not enough. Its id (start time) must equal the requested one
        // exactly.
        if ( sref != null && sref.getId() == id ) {
            return RecordingSession.restoreFrom( sref, replay );
        }

        return null;
    }

    /**
     * Searches only the paper sessions and does not wait for the load.
     */
    public RecordingSession getSession( final long timestamp ) {
        final SessionRef sref = findEnclosing( timestamp, normalSessions );

        if ( sref != null ) {
            return RecordingSession.restoreFrom( sref, replay );
        }
        else {
            return null;
        }
    }

    /**
     * Binary-search for a session that encloses the given time. The list is
     * sorted newest first.
     */
    private static SessionRef findEnclosing( final long timestamp, final Vector vec ) {
        log( "findEnclosingSession", null );
        int lo = 0;
        int hi = vec.size() - 1;

        while ( lo <= hi ) {
            // The unsigned shift keeps mid correct even if lo + hi overflows int.
            final int mid = ( lo + hi ) >>> 1;
            final SessionRef ref = (SessionRef) vec.elementAt( mid );

            if ( ref.containsTime( timestamp ) ) {
                return ref;
            }
            else if ( ref.getSortKey() > timestamp ) {
                lo = mid + 1;
            }
            else {
                hi = mid - 1;
            }
        }
        return null;
    }

    /**
     * Remove the "sessions/current/<session>" folder, if there is one.
     * 
     * @return the SessionRef for the current session. Returns null if there's
     *         no current session.
     */
    SessionRef loadCurrentSession( final PenletStorage storage ) {
        SessionRef sref = null;
        long id = -1;
        try {
            final Enumeration en = storage.list( "sessions/current/", "*", false );
            if ( en.hasMoreElements() ) {
                final String dirname = (String) en.nextElement();
                try {
                    id = Long.parseLong( dirname, 16 );
                }
                catch ( final NumberFormatException ex ) {
                    Log.error( "SessionList", "loadCurrentSession", "Error parsing dirname: " + dirname );
                }
                storage.delete( "sessions/current/" + dirname );
            }
        }
        catch ( final IOException ex ) {
            Log.error( "SessionList", "loadCurrentSession", "Error accessing current session: " + ex );
            ex.printStackTrace();
        }

        if ( id >= 0 ) {
            sref = SessionRef.open( id, replay );
        }

        return sref;
    }

    /**
     * @return number of sessions loaded
     */
    private int loadAll() {
        final PenletStorage ps = replay.getInternalStorage();
        final SessionRef sref = loadCurrentSession( ps );

        int count = 0;
        try {
            count = this.loadRefs( "sessions.dat", ps, sref );
        }
        catch ( final IOException ioe ) {
            Log.error( "SessionList", "load", "Unable to load session refs from cache (sessions.dat): " + ioe );
            this.clearSessions();
            try {
                count = this.loadFromDir( ps, sref );
            }
            catch ( final IOException ex ) {
                Log.error( "SessionList", "load", "Error loading refs from dir: " + ex );
                ex.printStackTrace();
            }
        }
        finally {
            if ( this.replay.currentSession == null && sref != null ) {
                this.replay.currentSession = RecordingSession.restoreFrom( sref, replay );
            }
        }
        return count;
    }

    /**
     * Load the session refs from the session directories.
     * 
     * @return number of sessions loaded
     */
    private int loadFromDir( final PenletStorage ps, final SessionRef existing_currentSessionRef ) throws IOException {
        int count = 0;
        Enumeration en;
        en = ps.list( "sessions", "PRS-*", false );
        // Find the current session
        if ( existing_currentSessionRef != null ) {
            this.replay.currentSession = RecordingSession.restoreFrom( existing_currentSessionRef, replay );

            final long current_session_epoch = existing_currentSessionRef.getId();

            while ( en.hasMoreElements() && !aborting ) {
                final String dir_name = (String) en.nextElement();
                final SessionRef thisSessionRef = SessionRef.fromDirName( dir_name, replay );
                if ( thisSessionRef != null ) {
                    count++;
                    if ( thisSessionRef.getId() == current_session_epoch ) {
                        insertSorted( existing_currentSessionRef );
                        break;
                    }
                    else {
                        insertSorted( thisSessionRef );
                    }
                }
            }
        }
        // No current session: the first session found becomes the current one.
        else if ( en.hasMoreElements() ) {
            final String dirname = (String) en.nextElement();
            final SessionRef sessionRef = SessionRef.fromDirName( dirname, replay );
            if ( sessionRef != null ) {
                count++;
                insertSorted( sessionRef );
                this.replay.currentSession = RecordingSession.restoreFrom( sessionRef, replay );
            }
        }

        // Read in the rest of the sessions
        while ( en.hasMoreElements() && !aborting ) {
            final String dirname = (String) en.nextElement();
            final SessionRef sessionRef = SessionRef.fromDirName( dirname, replay );
            if ( sessionRef != null ) {
                count++;
                insertSorted( sessionRef );
            }
        }
        return count;
    }

    /**
     * Add the session reference to the front of the list.
     * 
     * @param session
     *            the new session
     */
    public void add( final SessionRef session ) {
        final Vector vec = ( session.isPaperless() ) ? paperlessSessions : normalSessions;
        if ( vec.size() > 0 ) {
            vec.insertElementAt( session, 0 );
        }
        else {
            vec.addElement( session );
        }
    }

    /**
     * Append a session to the (internal) list.
     */
    public void append( final SessionRef session ) {
        final Vector vec = ( session.isPaperless() ) ? paperlessSessions : normalSessions;
        vec.addElement( session );
    }

    /**
     * Insert a session into the list, sorted by startTime, newest first.
     */
    private void insertSorted( final SessionRef session ) {
        final Vector vec = ( session.isPaperless() ) ? paperlessSessions : normalSessions;

        final int size = vec.size();
        for ( int i = 0; i < size; i++ ) {
            final SessionRef sref = (SessionRef) vec.elementAt( i );
            if ( sref.startTime == session.startTime ) {
                Log.error( "SessionList", "insert", "Duplicate SessionRef: " + session );
            }
            else if ( session.startTime > sref.startTime ) {
                vec.insertElementAt( session, i );
                return;
            }
        }

        vec.addElement( session );
    }

    /**
     * Given a changed SessionRef, move it to the correct sorted position.
     * 
     * @param sref
     *            The changed SessionRef
     */
    public void reinsertPaperless( final SessionRef sref ) {
        // removeElement() matches by equals(). insertSorted() files the ref by its current type,
        // so a ref whose type changed goes to the other list. Emptying the combined list forces
        // getAllRefs() to rebuild it, since the total size is unchanged.
        paperlessSessions.removeElement( sref );
        insertSorted( sref );
        allSessions.setSize( 0 );
    }

    /**
     * Given a changed SessionRef, move it to the correct sorted position.
     * 
     * @param sref
     *            The changed SessionRef
     */
    public void reinsertNormal( final SessionRef sref ) {
        // Emptying the combined list forces a rebuild, because moving a ref leaves the total size
        // unchanged.
        normalSessions.removeElement( sref );
        insertSorted( sref );
        allSessions.setSize( 0 );
    }

    /**
     * Remove the session from the list and update the selected index.
     * 
     * @param session
     *            The session to remove.
     */
    public void remove( final SessionRef session ) {
        if ( session.isPaperless() ) {
            this.paperlessSessions.removeElement( session );
        }
        else {
            this.normalSessions.removeElement( session );
        }

        // Update the menu.
        final int index = allSessions.indexOf( session );
        if ( index >= 0 ) {
            allSessions.removeElementAt( index );
        }

        final int size = allSessions.size();
        if ( size == 0 ) {
            replay.selectedIndex = -1;
        }
        else if ( index == size ) {
            replay.selectedIndex = index - 1;
        }
        else {
            replay.selectedIndex = index;
        }
    }

    /**
     * Load the session refs from the cache file. The file is deleted
     * afterwards.
     * 
     * @return number of sessions loaded
     */
    public int loadRefs( final String file, final PenletStorage storage, final SessionRef currentSessionRef ) throws IOException {
        Log.info( "SessionList", "loadRefs", "fileName=" + file + " currentSessionRef=" + currentSessionRef );
        int count = 0;
        DataInputStream dis = null;
        int a_expected_total_sessions = 0;
        int extra = 0;
        try {
            // read magic
            dis = new DataInputStream( new ReadBuffer( storage.openInputStream( file ), 1024 ) ); // 1K
            final int magic = dis.readUnsignedShort();
            if ( 0xADEF != magic ) {
                final String msg = "Cache (" + file + ") has incorrect magic: 0x" + Integer.toHexString( magic );
                Log.error( "SessionList", "loadRefs", msg );
                throw new IOException( msg );
            }

            // read version (1 byte)
            final byte version = dis.readByte();
            a_expected_total_sessions = dis.readInt();
            extra = dis.readInt();

            switch ( version ) {
                case 1:
                    count = readRefs( currentSessionRef, dis, a_expected_total_sessions, extra );
                    break;
                default:
                    final String msg = "Cache (" + file + ") has unsupported version: " + version;
                    Log.error( "SessionList", "loadRefs", msg );
                    throw new IOException( msg );
            }
        }
        finally {
            if ( dis != null ) {
                try {
                    dis.close();
                }
                catch ( final IOException ioe ) {
                    Log.error( "SessionList", "loadRefs", "Error closing \"" + file + "\" in 'finally' clause: " + ioe );
                    ioe.printStackTrace();
                }
            }
            try {
                storage.delete( file );
            }
            catch ( final IOException ex ) {
                Log.error( "SessionList", "loadRefs", "Error deleting \"" + file + "\" in 'finally' clause: " + ex );
                ex.printStackTrace();
            }
        }

        // An empty cache, or a record count that differs from the header (for example after an
        // abort), is rejected. loadAll() then rescans the directories.
        if ( count == 0 || count != a_expected_total_sessions ) {
            Log.error( "SessionList", "loadRefs", file + " has " + count + " sessions, expected=" + a_expected_total_sessions );
            throw new IOException( file + " is invalid" );
        }
        return count;
    }

    /**
     * Read session refs until the end of the stream or until loading is
     * aborted.
     * 
     * @return number of sessions read
     */
    private int readRefs( final SessionRef currentSessionRef, final DataInputStream dis, final int expectedSessions, final int files ) throws IOException {
        Log.info( "SessionList", "loadRefs_0_1", "currentSessionRef=" + currentSessionRef + " expectedSessions=" + expectedSessions );

        int count = 0;

        try {
            // The records before the current session's are appended as read. The in-memory current
            // ref replaces the cached record with its id. If that id isn't in the file, every
            // record is appended and the current ref is not.
            if ( currentSessionRef != null ) {
                this.replay.currentSession = RecordingSession.restoreFrom( currentSessionRef, replay );
                final long id = currentSessionRef.getId();
                while ( !aborting ) {
                    final SessionRef sref = readSessionRef( dis );
                    count++;

                    if ( sref.getId() == id ) {
                        this.append( currentSessionRef );
                        break;
                    }
                    else {
                        this.append( sref );
                    }
                }
            }
            else if ( expectedSessions > 0 ) {
                final SessionRef sref = readSessionRef( dis );
                count++;
                this.append( sref );
                this.replay.currentSession = RecordingSession.restoreFrom( sref, replay );
            }
            // Read in the rest of the sessions
            while ( !aborting ) {
                final SessionRef sref = readSessionRef( dis );
                count++;
                this.append( sref );
            }

        }
        catch ( final EOFException eof ) {
            // End of the cache file.
        }
        return count;
    }

    /**
     * Record layout: startTime, endTime, timestamp (longs), type byte, UTF name. It must match
     * writeSessionRef().
     */
    private SessionRef readSessionRef( final DataInputStream dis ) throws IOException {
        final long startTime = dis.readLong();
        final long endTime = dis.readLong();
        final long timestamp = dis.readLong();
        final byte type = dis.readByte();
        final String name = dis.readUTF();
        return new SessionRef( startTime, endTime, type, name, timestamp, this.replay );
    }

    /**
     * The header count is written before the records. If writing stops early and the file stays,
     * the count no longer matches and loadRefs() rejects it.
     */
    public void storeRefs( final String f, final PenletStorage ps ) {
        Log.info( "SessionList", "storeRefs", "fileName=" + f );
        final Vector allRefs = getAllRefs();
        DataOutputStream out = null;
        long a_last_id = 0;
        byte a_last_type = -1;

        try {
            out = new DataOutputStream( ps.openOutputStream( f ) );
            // magic
            out.writeShort( 0xADEF );
            // version
            out.writeByte( 0x1 );
            // size
            out.writeInt( allRefs.size() );
            // reserved
            out.writeInt( 0 );

            // Save all SessionRefs out to cache
            for ( int i = 0, size = allRefs.size(); i < size; i++ ) {
                final SessionRef sref = (SessionRef) allRefs.elementAt( i );
                // Each list is sorted newest first, so a newer entry after one of the same type is out of order.
                if ( sref.getId() > a_last_id && sref.type == a_last_type ) {
                    Log.error( "SessionList", "storeRefs",
                            "List in memory is corrupted deleting cache to force rebuild next restart" );
                    // out is set to null so the finally block does not close it a second time.
                    if ( null != out ) {
                        try {
                            out.close();
                            out = null;
                        }
                        catch ( final IOException e ) {
                            Log.error( "SessionList", "loadRefs", "Error closing \"" + f + "\": " + e );
                            e.printStackTrace();
                        }
                    }

                    try {
                        ps.delete( f );
                    }
                    catch ( final IOException ex ) {
                        Log.error( "SessionList", "loadRefs", "Error deleting \"" + f + "\": " + ex );
                        ex.printStackTrace();
                    }
                    break;
                }
                a_last_id = sref.getId();
                a_last_type = sref.type;

                writeSessionRef( out, sref );
            }

        }
        catch ( final IOException ex ) {
            Log.error( "SessionList", "storeRefs", "" );
            ex.printStackTrace();
        }
        finally {
            if ( null != out ) {
                try {
                    out.close();
                }
                catch ( final IOException ex ) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Field order must match readSessionRef().
     */
    private void writeSessionRef( final DataOutputStream out, final SessionRef sref ) throws IOException {
        out.writeLong( sref.startTime );
        out.writeLong( sref.endTime );
        out.writeLong( sref.timestamp );
        out.writeByte( sref.getType() );
        out.writeUTF( sref.getName() );
    }

    /**
     * Combine the paperless list and the normal list into one list, paperless
     * sessions first. The combined list is rebuilt when its size no longer
     * matches.
     * 
     * @return The sessions.
     */
    public Vector getAllRefs() {
        final int np_sessions = this.paperlessSessions.size();
        final int n_sessions = this.normalSessions.size();
        final int a_total_sessions = np_sessions + n_sessions;
        if ( allSessions.size() != a_total_sessions ) {
            allSessions = new Vector( a_total_sessions );

            for ( int i = 0; i < np_sessions; i++ ) {
                allSessions.addElement( paperlessSessions.elementAt( i ) );
            }

            for ( int i = 0; i < n_sessions; i++ ) {
                allSessions.addElement( normalSessions.elementAt( i ) );
            }
        }
        return allSessions;
    }
}
