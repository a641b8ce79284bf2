/*
 * Drives the penlet through PenHost text lines to check recording, pausing, bookmarks, playback
 * and seeking, the session list and its cache, and the desktop's session commands. Every start
 * builds a host on the same pen folder under a fresh temporary directory, so a second start in a
 * test restarts on the storage the first left behind. After each line run makes the host show its
 * display, so "display:" lines appear in the output, which accumulates until a test resets it.
 * Results are read from the session folder on disk, from the penlet's current session, and from
 * the "answer:" lines collected by answers. The static save version is put back after every test.
 */
package app.session;

import com.belravan.paperreplay.PaperReplay;
import com.belravan.storage.LSSync;
import host.PenHost;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * Recording, playback, the session list and the desktop's session commands, through the host
 * driver. Paper controls: 3 stop, 4 pause, 5 bookmark, 6/7 seek, 8/9 bookmarks, 10/11 bars.
 */
public class SessionJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Unlike PaperJobsTest this buffer is not cleared per run call; tests call out.reset()
     * themselves before a restart when they search its text.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PenHost host;

    @After
    public void restoreVersion()
    {
        // Tests change this static through setSessionInfoSaveVersion; the reset keeps later tests
        // on 0.3.
        PaperReplay.saveInfoVersion = "0.3";
    }

    private File pen()
    {
        // The same folder for every start in a test, so restarts see earlier sessions.
        return new File( tmp.getRoot(), "pen" );
    }

    private PaperReplay start( String... lines ) throws Exception
    {
        host = new PenHost( pen(), new PrintStream( out, true ) );
        return run( lines );
    }

    private PaperReplay run( String... lines ) throws Exception
    {
        for ( int i = 0; i < lines.length; i++ )
        {
            host.run( lines[i] );
            // Printing the display after each line puts its state in the output for the tests to
            // search.
            host.show();
        }
        return host.getPenlet();
    }

    private File sessionDir()
    {
        // Returns the first PRS- folder found, or null when none is left; the tests using it keep
        // a single session at a time.
        File[] dirs = new File( pen(), "sessions" ).listFiles();
        for ( int i = 0; i < dirs.length; i++ )
            if ( dirs[i].getName().startsWith( "PRS-" ) )
                return dirs[i];
        return null;
    }

    private String id()
    {
        // Drops the four characters of "PRS-", leaving the session id in hex.
        return sessionDir().getName().substring( 4 );
    }

    private long time()
    {
        return host.getPenlet().currentSession.getSessionTime();
    }

    @Test
    public void job5RecordAndStop() throws Exception
    {
        int syncs = LSSync.getRequestCount();
        PaperReplay replay = start( "activate 3", "wait 300", "control 3" );
        // A 44-byte WAV header plus more than 2000 bytes of samples for 300 ms of recording.
        assertTrue( new File( sessionDir(), "audio-0.wav" ).length() > 44 + 2000 );
        assertTrue( new File( sessionDir(), "session.info" ).isFile() );
        assertEquals( 1, replay.listSessions().size() );
        // Stopping with control 3 makes one sync request.
        assertEquals( syncs + 1, LSSync.getRequestCount() );
        assertNotNull( replay.syncTimer );
    }

    @Test
    public void job6PauseAndResumeRecordIntoNextClip() throws Exception
    {
        // Two presses of control 4 pause and resume, so the audio after the pause goes to a second
        // clip, audio-1.wav.
        start( "activate 3", "wait 200", "control 4", "control 4", "wait 200", "control 3" );
        assertTrue( out.toString().contains( "display: REC PAUSED" ) );
        assertTrue( new File( sessionDir(), "audio-1.wav" ).length() > 44 + 1000 );
        assertEquals( 2, host.getPenlet().currentSession.clips.size() );
    }

    @Test
    public void job7BookmarksWhileRecordingAndPlaying() throws Exception
    {
        PaperReplay replay = start( "activate 3", "wait 100", "control 5", "wait 400", "control 4", "control 4",
                "wait 100", "control 5", "wait 300", "control 3", "control 3", "wait 100", "control 5" );
        // The count, then one int a bookmark: one set while recording in each clip, one more
        // while playing the first.
        assertEquals( 12, new File( sessionDir(), "audio-0.bmk" ).length() );
        assertEquals( 8, new File( sessionDir(), "audio-1.bmk" ).length() );
        // The display shows all three bookmarks of the session.
        assertTrue( out.toString().contains( "bookmarks 3" ) );
        assertEquals( 2, replay.mode );
    }

    @Test
    public void job9StopRecordRequestEndsWithoutSync() throws Exception
    {
        int syncs = LSSync.getRequestCount();
        PaperReplay replay = start( "activate 3", "wait 200", "request stoprecord" );
        assertEquals( 0, replay.mode );
        assertEquals( 1, replay.listSessions().size() );
        // Unlike control 3, this stop makes no sync request, though the session is kept.
        assertEquals( syncs, LSSync.getRequestCount() );
    }

    @Test
    public void job10SystemEventsWhileRecording() throws Exception
    {
        PaperReplay replay = start( "activate 3", "wait 200", "system 135" );
        // Recording goes on after system event 135.
        assertEquals( 1, replay.mode );
        assertTrue( replay.currentSession.isRecording() );
        run( "wait 200", "system 129", "command listSessions" );
        // After system event 129 the session folder is gone, and the list answer is empty.
        assertNull( sessionDir() );
        assertNull( replay.currentSession );
        assertTrue( out.toString().contains( "answer: <sessions></sessions>" ) );
    }

    @Test
    public void job4DestroyRestartAndRescanOfABadCache() throws Exception
    {
        start( "activate 3", "wait 200", "control 3", "destroy" );
        String id = id();
        // Destroy writes the session list cache.
        assertTrue( new File( pen(), "sessions.dat" ).isFile() );
        PaperReplay replay = start( "command listSessions" );
        assertTrue( out.toString().contains( "<sessions>" + id + "</sessions>" ) );
        // The restart makes the saved session current again.
        assertEquals( id, HexFormat.toHex( replay.currentSession.getId() ) );

        run( "destroy" );
        // With junk in the cache, the next start lists the session again from the session folders.
        Files.write( new File( pen(), "sessions.dat" ).toPath(), "junk".getBytes() );
        out.reset();
        start( "command listSessions" );
        assertTrue( out.toString().contains( "<sessions>" + id + "</sessions>" ) );

        // A recording that went on in the background saves its page's grid at destroy.
        run( "activate 3", "wait 100", "write 1a2b.0.3 100,100 400,400", "deactivate 0", "destroy" );
        // Grids are stored under guid, copy and page.
        assertTrue( new File( pen(), "grids/1a2b/0/3" ).isFile() );
    }

    @Test
    public void job11UnreadableInfoIsRecoveredAndNoAudioIsRemoved() throws Exception
    {
        start( "activate 3", "wait 300", "control 3", "destroy" );
        String id = id();
        // The real session gets unreadable info; PRS-123 has an empty info file and no audio.
        Files.write( new File( sessionDir(), "session.info" ).toPath(), "junk".getBytes() );
        File empty = new File( pen(), "sessions/PRS-123" );
        empty.mkdirs();
        new FileOutputStream( new File( empty, "session.info" ) ).close();
        // Without the cache the start has to scan every session folder.
        new File( pen(), "sessions.dat" ).delete();
        out.reset();
        start( "command listSessions" );
        assertTrue( out.toString().contains( "<sessions>" + id + "</sessions>" ) );
        // The folder with no audio is removed.
        assertFalse( empty.exists() );
        // The info rewritten from the audio begins with the value 0xFACE, read as a big-endian
        // unsigned short.
        assertEquals( 0xFACE, new RandomAccessFile( new File( sessionDir(), "session.info" ), "r" ).readUnsignedShort() );
    }

    @Test
    public void job12PlayFromIdlePauseAndResume() throws Exception
    {
        // Record 600 ms, stop, play, and pause playback after 200 ms.
        PaperReplay replay = start( "activate 3", "wait 600", "control 3", "control 3", "wait 200", "control 4" );
        assertEquals( 2, replay.mode );
        assertTrue( replay.currentSession.isPaused() );
        long paused = time();
        assertTrue( paused >= 150 );
        run( "wait 200" );
        // While paused the session time does not move.
        assertEquals( paused, time() );
        run( "control 4", "wait 100" );
        // The second control 4 leaves the session reporting recording, and its time runs on past
        // the pause point.
        assertTrue( replay.currentSession.isRecording() );
        assertTrue( time() > paused );
    }

    @Test
    public void job13SeekAndSetPosition() throws Exception
    {
        // Control 10 with value 45 sets the position to about half of the roughly 1000 ms
        // duration.
        PaperReplay replay = start( "activate 3", "wait 1000", "control 3", "control 10 45" );
        long duration = replay.currentSession.duration;
        assertEquals( duration / 2, time(), 100 );
        run( "control 6" );
        // Control 6 goes back to the start.
        assertTrue( time() < 100 );
        // Past the end it plays from just before the end, and may already have ended.
        run( "control 7" );
        long t = time();
        assertTrue( t > duration - 100 || t == -1 && replay.mode == 0 );
        // Control 11 with 45 reaches the same half point as control 10 did.
        run( "control 10 0", "control 11 45" );
        assertEquals( duration / 2, time(), 100 );
    }

    @Test
    public void job14JumpToBookmarksAcrossClips() throws Exception
    {
        // Clip 0 has bookmarks at about 200 and 2800 ms and lasts about 3000 ms; clip 1 has one at
        // about 200 ms.
        PaperReplay replay = start( "activate 3", "wait 200", "control 5", "wait 2600", "control 5", "wait 200",
                "control 4", "control 4", "wait 200", "control 5", "wait 300", "control 3" );
        ClipInfo clip = (ClipInfo) replay.currentSession.clips.elementAt( 0 );
        // With bookmarkLatency 2000, back is about 2800 - 2000 = 800 ms.
        long first = clip.getDuration(), back = clip.getBookmarks()[1] - replay.bookmarkLatency;
        // From idle, back lands bookmarkLatency before the last bookmark, at its clip's start.
        run( "control 8" );
        assertEquals( 2, replay.mode );
        assertEquals( first, time(), 100 );
        // A second back goes to the clip 0 bookmark: about 800 ms.
        run( "control 8" );
        assertEquals( back, time(), 100 );
        run( "control 9" );
        // Forward from about 800 lands more than 1500 ms later, still inside clip 0.
        assertTrue( time() > back + 1500 && time() < first );
        run( "control 9" );
        // The next forward goes into clip 1.
        assertTrue( time() > first );
    }

    @Test
    public void job17PlaybackToTheEndRunsThePendingSync() throws Exception
    {
        // A stroke is written during playback of the 1.1 s session, which leaves a sync pending.
        PaperReplay replay = start( "activate 3", "wait 1100", "control 3", "control 3", "write 1a2b.0.3 100,100 200,200" );
        int syncs = LSSync.getRequestCount();
        // Playback ends within the 1500 ms wait, which makes the single pending sync request.
        run( "wait 1500" );
        assertEquals( 0, replay.mode );
        assertTrue( out.toString().endsWith( "display: PLAY 0:01/0:01 bookmarks 0\n" ) );
        assertEquals( syncs + 1, LSSync.getRequestCount() );
    }

    @Test
    public void job26LastModifiedAndPut() throws Exception
    {
        long before = System.currentTimeMillis();
        start( "activate 3", "wait 100", "control 3", "modified", "put" );
        String s = out.toString();
        // The number between "modified: " (10 characters) and the end of its line is the
        // last-modified time in ms.
        assertTrue( Long.parseLong( s.substring( s.indexOf( "modified: " ) + 10, s.indexOf( '\n', s.indexOf( "modified: " ) ) ) ) >= before );
        assertTrue( s.contains( "answer: unsupported" ) );
    }

    private String answers()
    {
        // Joins the text after "answer: " (8 characters) of each answer line, each followed by
        // '|'.
        StringBuffer sb = new StringBuffer();
        String[] lines = out.toString().split( "\n" );
        for ( int i = 0; i < lines.length; i++ )
            if ( lines[i].startsWith( "answer: " ) )
                sb.append( lines[i].substring( 8 ) ).append( '|' );
        return sb.toString();
    }

    @Test
    public void job27DesktopSessionCommands() throws Exception
    {
        PaperReplay replay = start( "activate 3", "wait 300", "control 3" );
        String id = id();
        // The current session keeps its new name through a bookmark set while it plays.
        run( "command listSessions", "command renameSession sessionId=" + id + " name=Talk", "control 5", "control 5",
                "deactivate 1", "command renameSession sessionId=abc name=Talk", "command renameSession name=Talk" );
        assertEquals( 1, replay.currentSession.bookmarkCount );
        assertEquals( "Talk", RecordingSession.openFromId( "PRS-" + id, replay ).getName() );
        // An info that can't be read is recovered from the audio, with its version, as it is counted.
        Files.write( new File( sessionDir(), "session.info" ).toPath(), new byte[] { 1, 2 } );
        run( "command getSessionInfoCount returnVersion=0.3", "command getSessionInfoCount",
                "command previewDownConvert03To02", "command getSessionInfoCount returnVersion=0.2",
                "command executeDownConvert03To02", "command getSessionInfoCount returnVersion=0.2",
                "command setSessionInfoSaveVersion returnVersion=0.2", "command setSessionInfoSaveVersion returnVersion=9",
                "command disableVerboseLogging", "command resetPW", "command bogus" );
        assertFalse( PaperReplay.verboseLogging );
        // Version 9 was refused, so the 0.2 set before stays.
        assertEquals( "0.2", PaperReplay.saveInfoVersion );
        run( "command enableVerboseLogging", "command deleteSession sessionId=abc", "command deleteSession sessionId=" + id,
                "command deleteSession", "command listSessions" );
        assertTrue( PaperReplay.verboseLogging );
        assertNull( sessionDir() );
        String c = "<getSessionInfoCount>", e = "</getSessionInfoCount>|", see = "--SEE DEBUGRAM FOR OUTPUT--|";
        // In order: list, rename, unknown rename, rename with no id; count at 0.3 finds 1
        // recovered session; count with no version fails; the preview, then 0 sessions at 0.2; the
        // conversion, then 1 at 0.2; set 0.2 succeeds and set 9 fails; logging off and resetPW
        // succeed; bogus is unsupported; logging on; delete of abc, of the id, with no id; the
        // empty list.
        assertEquals( "<sessions>" + id + "</sessions>|success|not-found|error|" + c + 1 + e + "failed|" + see + c + 0 + e
                + see + c + 1 + e + "success|failed|success|success|unsupported|success|not-found|success|error|"
                + "<sessions></sessions>|", answers() );
    }

    @Test
    public void storedInfoRestoresTheSameSessionAndVersion2LeavesOutAnnotations() throws Exception
    {
        PaperReplay replay = start( "activate 3", "wait 100", "control 5", "write 1a2b.0.3 100,100 200,200",
                "control 4", "control 4", "wait 100", "control 5", "control 3" );
        File info = new File( sessionDir(), "session.info" );
        byte[] v3 = Files.readAllBytes( info.toPath() );
        RecordingSession session = RecordingSession.openFromId( sessionDir().getName(), replay );
        assertEquals( 2, session.bookmarkCount );
        // Storing again in 0.3 writes the same bytes that were read.
        session.storeInfo( "0.3" );
        assertArrayEquals( v3, Files.readAllBytes( info.toPath() ) );

        session.storeInfo( "0.2" );
        byte[] v2 = Files.readAllBytes( info.toPath() );
        // One annotation: page, guid "1a2b", copy and three times, after the annotation count.
        assertEquals( v3.length - 4 - ( 4 + 6 + 1 + 24 ), v2.length );
        // A reread 0.2 info keeps its version and duration and stores back byte for byte.
        RecordingSession again = RecordingSession.openFromId( sessionDir().getName(), replay );
        assertEquals( "0.2", again.getVersion() );
        assertEquals( session.duration, again.duration );
        again.storeInfo( "0.2" );
        assertArrayEquals( v2, Files.readAllBytes( info.toPath() ) );
    }

    @Test
    public void aClipRecordCutShortRecoversTheSessionFromItsAudio() throws Exception
    {
        PaperReplay replay = start( "activate 3", "wait 300", "control 3" );
        File info = new File( sessionDir(), "session.info" );
        byte[] b = Files.readAllBytes( info.toPath() );
        // Cutting 10 bytes off the end leaves a clip record that cannot be read in full.
        Files.write( info.toPath(), Arrays.copyOf( b, b.length - 10 ) );
        RecordingSession session = RecordingSession.openFromId( sessionDir().getName(), replay );
        assertEquals( 1, session.clips.size() );
        // The session is rebuilt from its audio with one clip of at least the 300 ms recorded, and
        // the audio stays.
        assertTrue( session.duration >= 300 );
        assertTrue( new File( sessionDir(), "audio-0.wav" ).isFile() );
    }

    @Test
    public void pagesFileKeepsEachPageOnceAndNamesTheDocumentOfTheSyncPath() throws Exception
    {
        // Two strokes on page 3 and one on page 4 leave two distinct pages.
        start( "activate 3", "write 1a2b.0.3 100,100 200,200", "write 1a2b.0.3 300,300 400,400",
                "write 1a2b.0.4 100,100 200,200", "control 3", "getdata 0 returnVersion=0.3" );
        // Header of 6 bytes, then one page address a page.
        assertEquals( 6 + 2 * 8, new File( sessionDir(), "session.pages" ).length() );
        // The pages file is sent under the folder of its document, 1a2b.
        assertTrue( out.toString().contains( "sent: 1a2b/sessions/PRS-" + id() + "/session.pages" ) );
    }
}
