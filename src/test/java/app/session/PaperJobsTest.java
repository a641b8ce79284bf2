/*
 * Drives a pen penlet through PenHost text commands and checks what lands in its storage: the
 * per-page time grids, each session's page refs, the page index, tap-to-replay and the data sent
 * to the desktop. Each test builds a host on a folder of a fresh temporary directory with start,
 * feeds it lines with run or record, then reads results back through grid, indexed, version or the
 * penlet's current session. Host output is collected in one buffer, which run clears so each call
 * returns only what its own lines printed. The static save version is put back after every test.
 */
package app.session;

import com.belravan.afp.PageAddress;
import com.belravan.afp.PropertyCollection;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.storage.LSSync;
import com.belravan.storage.PenletStorage;
import host.PenHost;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Vector;

import static org.junit.Assert.*;

/**
 * Page grids, page refs and index, tap to replay, and the desktop's sync of grids and pages,
 * through the host driver. Paper control 3 is stop; it lies on a sheet of its own.
 */
public class PaperJobsTest
{
    /**
     * Text page address of page 3 in copy 0 of document 1a2b; PageAddress.toPageAddress turns it
     * into (0x1a2b << 24) | 3.
     */
    private static final String P3 = "1a2b.0.3";

    /**
     * A new temporary folder for each test, so every host starts on empty storage.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Everything the host prints; the PrintStream autoflushes, so output is in the buffer as soon
     * as a line has run.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Replaced by every start call; all helpers act on the most recent host.
     */
    private PenHost host;

    @After
    public void restoreVersion()
    {
        // Some tests change this static through setSessionInfoSaveVersion, and without the reset
        // later tests would store session info in the wrong version.
        PaperReplay.saveInfoVersion = "0.3";
    }

    private PaperReplay start( String folder ) throws Exception
    {
        // Calling start again with the same folder restarts the pen on the storage left by the
        // previous host, as job1 does.
        host = new PenHost( new File( tmp.getRoot(), folder ), new PrintStream( out, true ) );
        return host.getPenlet();
    }

    private String run( String... lines ) throws Exception
    {
        // Clearing first means the returned string holds only the output of these lines.
        out.reset();
        for ( int i = 0; i < lines.length; i++ )
            host.run( lines[i] );
        return out.toString();
    }

    /** Records a session with the strokes written after waitMs, and returns its id. */
    private long record( long waitMs, String... strokes ) throws Exception
    {
        // The waitMs pause comes before the strokes, so their grid times lie that far into the
        // session.
        run( "activate 3", "wait " + waitMs );
        for ( int i = 0; i < strokes.length; i++ )
            run( "write " + strokes[i] );
        // The 200 ms wait gives audio after the last stroke before control 3 stops the recording.
        run( "wait 200", "control 3" );
        // The stopped session is still the penlet's current session, so its id can be read here.
        return host.getPenlet().currentSession.getId();
    }

    private PenletStorage storage()
    {
        return host.getContext().getInternalPenletStorage();
    }

    private PageGrid grid( String pa )
    {
        // Returns null when no grid has been saved for the page, which job24 relies on.
        return PageGrid.load( PageAddress.getPageInstance( PageAddress.toPageAddress( pa ) ), storage(), null );
    }

    private Vector indexed( String pa ) throws Exception
    {
        Vector ids = new Vector();
        // Fills the vector with the ids of the sessions indexed for the page; the tests compare
        // its elements to Long values.
        new PageIndex( storage() ).collectSessions( PageAddress.toPageAddress( pa ), ids );
        return ids;
    }

    private String version( long id )
    {
        // Reads the info version of a stored session, "0.2" or "0.3" in these tests.
        return SessionRef.open( id, host.getPenlet() ).getVersion();
    }

    @Test
    public void job8StrokesWhileRecordingGoToGridPagesAndIndex() throws Exception
    {
        PaperReplay replay = start( "pen" );
        long id = record( 200, P3 + " 1000,1000 1600,1000" );
        // The stop control's sheet is another page: the grid was saved on leaving the page.
        long time = grid( P3 ).timeAt( 1600, 1000 );
        assertTrue( replay.currentSession.containsTime( time ) );
        // The stroke is one straight line, so both of its ends carry the same time.
        assertEquals( time, grid( P3 ).timeAt( 1000, 1000 ) );
        // No stroke touched the cell at y 1300, so it holds Integer.MIN_VALUE.
        assertEquals( Integer.MIN_VALUE, grid( P3 ).timeAt( 1000, 1300 ) );
        Vector refs = replay.currentSession.loadPageRefs();
        assertEquals( PageAddress.toPageAddress( P3 ), ( (PageRef) refs.elementAt( 0 ) ).getPageAddress() );
        assertEquals( new Long( id ), indexed( P3 ).elementAt( 0 ) );
    }

    @Test
    public void gridCellsKeepTheirTimeWhileAudioRunsAndTakeThePauseTime() throws Exception
    {
        PaperReplay replay = start( "pen" );
        // The second stroke crosses the first at x 1450, 300 ms later; control 4 then pauses, and
        // the stroke at 1000,1000 is written while paused.
        run( "activate 3", "write " + P3 + " 1000,1000 1900,1000", "wait 300", "write " + P3 + " 1450,900 1450,1100" );
        run( "control 4", "write " + P3 + " 1000,1000", "control 3" );
        PageGrid grid = grid( P3 );
        long first = grid.timeAt( 1450, 1000 );
        // The crossing cell keeps the time of the first stroke instead of taking the later one.
        assertEquals( first, grid.timeAt( 1900, 1000 ) );
        // This cell was touched only by the second stroke, so its time is at least 300 ms after
        // the first.
        assertTrue( grid.timeAt( 1450, 1100 ) >= first + 300 );
        assertEquals( replay.currentSession.endTime, grid.timeAt( 1000, 1000 ) );
    }

    @Test
    public void job15TapOnNotesPlaysFromWhenTheyWereWritten() throws Exception
    {
        PaperReplay replay = start( "pen" );
        // The first note is written 5.5 s into the clip; after control 4 pauses, the note on page
        // 6 is written during the pause before recording resumes.
        run( "activate 3", "wait 5500", "write " + P3 + " 1000,1000 1300,1000", "control 4",
                "write 1a2b.0.6 2000,2000 2300,2000", "control 4", "wait 200", "control 3" );
        long a = replay.currentSession.getId();
        long b = record( 200, "1a2b.0.4 2000,2000 2300,2000" );
        // A tap on the last stroke within the tap time is writing.
        run( "write 1a2b.0.4 3000,3000 3100,3000", "tap 1a2b.0.4 3050,3050" );
        assertEquals( 0, replay.mode );
        // After 1100 ms the tap no longer counts as writing, so it starts playback of session b at
        // its note.
        run( "wait 1100", "tap 1a2b.0.4 2000,2000" );
        assertEquals( 2, replay.mode );
        assertEquals( b, replay.currentSession.getId() );
        // Notes of another session switch to it, and play from 5 s (indexLatency) before them.
        run( "tap " + P3 + " 1300,1000", "wait 300" );
        assertEquals( 2, replay.mode );
        assertEquals( a, replay.currentSession.getId() );
        // The note was written at about 5500 ms; 5000 ms earlier gives about 500, plus the 300 ms
        // wait, well under 2000.
        assertTrue( replay.currentSession.getSessionTime() < 2000 );
        // Notes written while paused take the end of the clip before the pause.
        run( "tap 1a2b.0.6 2300,2000", "wait 300" );
        assertEquals( 2, replay.mode );
        // The first clip ends at about 5500 ms; 5000 ms before that is about 500, and the 300 ms
        // wait brings it to about 800, within 300.
        assertEquals( 800, replay.currentSession.getSessionTime(), 300 );
    }

    @Test
    public void job16StrokesWhilePlayingTakeThePlaybackTimeAndSyncAfterTheEnd() throws Exception
    {
        PaperReplay replay = start( "pen" );
        long id = record( 1500, P3 + " 1000,1000 1300,1000" );
        // A stroke on page 5 written 300 ms into playback gets a playback time of session id.
        run( "tap " + P3 + " 1000,1000", "wait 300", "write 1a2b.0.5 2000,2000 2300,2000" );
        int syncs = LSSync.getRequestCount();
        // The session is about 1.7 s long, so after 2000 ms playback has ended and the penlet is
        // back in mode 0.
        run( "wait 2000" );
        assertEquals( 0, replay.mode );
        assertEquals( syncs + 1, LSSync.getRequestCount() );
        // getdata saves the current grid before sending it.
        assertTrue( run( "getdata 0" ).contains( "sent: grids/1a2b/0/5" ) );
        assertTrue( replay.currentSession.containsTime( grid( "1a2b.0.5" ).timeAt( 2300, 2000 ) ) );
        // Pages 3 and 5: the stroke written while playing added a page ref to the played session.
        assertEquals( 2, replay.currentSession.loadPageRefs().size() );
        assertEquals( new Long( id ), indexed( "1a2b.0.5" ).elementAt( 0 ) );
    }

    @Test
    public void job24GridIsSavedAfterAutoSaveFreqSeconds() throws Exception
    {
        start( "pen" );
        // 28 s after the stroke the grid has still not been saved.
        run( "activate 3", "write " + P3 + " 1000,1000 1300,1000", "wait 28000" );
        assertNull( grid( P3 ) );
        // Between 28 and 32 s the grid is saved while recording goes on.
        run( "wait 4000" );
        assertNotNull( grid( P3 ) );
        run( "control 3" );
    }

    @Test
    public void job25GetAppDataSendsGridsAndSessionsByVersionAndRanges() throws Exception
    {
        start( "pen" );
        // Sessions a and b are on pages 3 and 4 of document 1a2b; c has no strokes and is sent
        // under folder 0 instead of a document.
        long a = record( 200, P3 + " 1000,1000 1300,1000" );
        long b = record( 200, "1a2b.0.4 1000,1000 1300,1000" );
        long c = record( 200 );
        String pa = "1a2b/sessions/PRS-" + Long.toHexString( a ) + "/";
        String pb = "1a2b/sessions/PRS-" + Long.toHexString( b ) + "/";
        String pc = "0/sessions/PRS-" + Long.toHexString( c ) + "/";
        String all = run( "getdata 0" );
        // Grids are sent first, then the sessions, starting with c.
        assertTrue( all.startsWith( "sent: grids/1a2b/0/3\nsent: grids/1a2b/0/4\nsent: " + pc + "session.info\n" ) );
        assertTrue( all.contains( "sent: " + pa + "session.pages" ) && all.contains( "sent: " + pb + "audio-0.wav" ) );
        String v3 = run( "getdata 0 returnVersion=0.3" );
        // With returnVersion 0.3 no grids are sent, but every session still is.
        assertFalse( v3.contains( "grids/" ) );
        assertTrue( v3.contains( pa + "session.info" ) && v3.contains( pc + "session.info" ) );
        String[] ranged = { "paRanges=1a2b.0.4", "paRanges=1a2b.0.4 dontUseIndex=true" };
        for ( int i = 0; i < ranged.length; i++ )
        {
            String sent = run( "getdata 0 " + ranged[i] );
            // With or without the index, a range holding only page 4 sends just its grid and
            // session b.
            assertTrue( sent.startsWith( "sent: grids/1a2b/0/4\nsent: " + pb + "session.info\n" ) );
            assertFalse( sent.contains( pa ) || sent.contains( pc ) || sent.contains( "grids/1a2b/0/3" ) );
        }
        // Overlapping ranges merge; a start after its end makes the whole list void, so all goes.
        String merged = run( "getdata 0 returnVersion=0.3 paRanges=1a2b.0.4-1a2b.0.9,1a2b.0.1-1a2b.0.5" );
        // Ranges 0.4-0.9 and 0.1-0.5 together cover pages 3 and 4, so a and b go, but paperless c
        // does not.
        assertTrue( merged.contains( pa ) && merged.contains( pb ) && !merged.contains( pc ) );
        assertTrue( run( "getdata 0 paRanges=1a2b.0.4-1a2b.0.3" ).contains( pc ) );
        // The first argument of getdata is a time in ms; a time one minute ahead matches nothing,
        // and nothing is printed.
        assertEquals( "", run( "getdata " + ( System.currentTimeMillis() + 60000 ) ) );
    }

    @Test
    public void job1SessionsOfAnOlderVersionAreConvertedAtStart() throws Exception
    {
        start( "old" );
        // Sessions a and c are saved in version 0.2, d in 0.3.
        run( "command setSessionInfoSaveVersion returnVersion=0.2" );
        long a = record( 200, P3 + " 1000,1000 1300,1000" );
        long c = record( 200 );
        run( "command setSessionInfoSaveVersion returnVersion=0.3" );
        long d = record( 200 );
        File old = new File( tmp.getRoot(), "old" );
        File pen = tmp.newFolder( "pen" );
        // Moving the data into a folder that has never been started lets a fresh start find
        // sessions to convert.
        Files.move( new File( old, "sessions" ).toPath(), new File( pen, "sessions" ).toPath() );
        Files.move( new File( old, "grids" ).toPath(), new File( pen, "grids" ).toPath() );
        // A session whose info can't be read is recovered from its audio while the others convert.
        File damaged = new File( pen, "sessions/PRS-" + Long.toHexString( d ) + "/session.info" );
        Files.write( damaged.toPath(), new byte[] { 1, 2 } );
        start( "pen" );
        assertEquals( "0.3", version( a ) );
        assertEquals( "0.3", version( c ) );
        assertEquals( "0.3", version( d ) );
        PropertyCollection props = PropertyCollection.getInstance( host.getContext(), "PaperReplaySys.xml" );
        // Right after the converting start, key 500 is still unset; it reads "true" only after the
        // next start.
        assertNull( props.getProperty( 500L ) );
        start( "pen" );
        assertEquals( "true", props.getProperty( 500L ) );
    }

    @Test
    public void desktopRetireUpgradeAndReindex() throws Exception
    {
        PaperReplay replay = start( "pen" );
        // Session a has pages in copies 0 and 1 of 1a2b; session b has only a page in copy 1.
        long a = record( 200, P3 + " 1000,1000 1300,1000", "1a2b.1.3 1000,1000 1300,1000" );
        long b = record( 200, "1a2b.1.4 1000,1000 1300,1000" );
        // No arguments, no copy, an empty docId and a copy that is not a number each get the
        // answer error.
        String[] bad = { "", " docId=1a2b", " docId= copy=1", " docId=1a2b copy=x" };
        for ( int i = 0; i < bad.length; i++ )
            assertEquals( "answer: error\n", run( "command retire" + bad[i] ) );
        // Copy 1 goes: a keeps its page of copy 0, b has none left and becomes paperless.
        run( "command retire docId=1a2b copy=1" );
        assertNull( grid( "1a2b.1.3" ) );
        assertNotNull( grid( P3 ) );
        assertEquals( 1, RecordingSession.restoreFrom( SessionRef.open( a, replay ), replay ).loadPageRefs().size() );
        assertTrue( SessionRef.open( b, replay ).isPaperless() );
        assertTrue( replay.currentSession.isPaperless() );
        // docId is also accepted with a 0x prefix; deleteSession=true removes session a, whose
        // only page left was in copy 0.
        run( "command retire docId=0x1a2b copy=0 deleteSession=true" );
        assertEquals( "answer: <sessions>" + Long.toHexString( b ) + "</sessions>\n", run( "command listSessions" ) );

        run( "command setSessionInfoSaveVersion returnVersion=0.2" );
        long c = record( 200, "1a2b.0.7 1000,1000 1300,1000" );
        run( "command setSessionInfoSaveVersion returnVersion=0.3" );
        assertEquals( "0.2", version( c ) );
        // Converts the 0.2 session c saved just before to 0.3.
        run( "command executeUpgrade02To03" );
        assertEquals( "0.3", version( c ) );

        storage().delete( "index" );
        // With the index file deleted, reindex rebuilds it from the stored sessions.
        assertEquals( "answer: success\n", run( "command reindex" ) );
        assertEquals( new Long( c ), indexed( "1a2b.0.7" ).elementAt( 0 ) );
        // Session a was deleted, so page 3 has no indexed sessions.
        assertEquals( 0, indexed( P3 ).size() );
    }
}
