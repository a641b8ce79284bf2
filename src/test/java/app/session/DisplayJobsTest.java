/*
 * Tests drive the penlet through a host driver that takes text command lines ("activate", "menu",
 * "control", "text", "wait", "destroy", "getdata"), then check the display's text and the penlet's
 * fields. Each test runs on its own pen directory, built fresh by start. The recording helper
 * gives a stored session to browse, play or delete. The host's printed output is kept in a buffer,
 * so a test can see whether an event was handled.
 */
package app.session;

import com.belravan.afp.PropertyCollection;
import com.belravan.display.BrowseList;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletContext;
import com.belravan.penlet.PenletPlugin;
import com.belravan.storage.LSSync;
import host.PenHost;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;

import static org.junit.Assert.*;

/**
 * Jobs 2, 3 and 18 to 23: menus, session screens, paper controls, plugins and the password, through
 * the host driver.
 */
public class DisplayJobsTest
{
    /**
     * The main menu's text with the focus on its first item; the focused line is marked "> ".
     */
    private static final String MAIN = "Paper Replay\n> Play a recording\n  Delete a recording\n  Delete all recordings";

    /**
     * A new empty folder per test, so sessions recorded in one test never show up in another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Collects what the host prints; tests read its last line to see whether a menu event was
     * handled.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PenHost host;
    private PaperReplay replay;
    private PenletContext context;
    private MenuHandler menus;

    /**
     * Also called in the middle of a test after "destroy", to restart on the same pen directory
     * with the sessions already stored.
     */
    @Before
    public void start() throws Exception
    {
        host = new PenHost( new File( tmp.getRoot(), "pen" ), new PrintStream( out, true ) );
        replay = host.getPenlet();
        context = host.getContext();
        menus = replay.getMenuHandler();
    }

    /** Runs the driver lines and answers what the display shows */
    private String run( String lines ) throws Exception
    {
        // Each line is one driver command; only the display's text after the last one is returned.
        String[] each = lines.split( "\n" );
        for (int i = 0; i < each.length; i++)
            host.run( each[i] );
        return context.getDisplay().toString();
    }

    /**
     * Starts recording with control 2, records for 300 ms and stops with control 3, so each call
     * adds one stored session.
     */
    private void record() throws Exception
    {
        run( "control 2\nwait 300\ncontrol 3" );
    }

    private RecordingSession session()
    {
        return replay.getCurrentSession();
    }

    private PenletPlugin browsePlugin()
    {
        return (PenletPlugin) context.plugins.elementAt( 3 );
    }

    /**
     * Only valid while a BrowseList is shown; on any other screen the cast throws.
     */
    private int focus()
    {
        return ((BrowseList) context.getDisplay().getCurrent()).getFocusIndex();
    }

    private String[] sessionDirs()
    {
        return new File( tmp.getRoot(), "pen/sessions" ).list();
    }

    @Test
    public void activationShowsTheMainMenuOrWithPlayTheSessions() throws Exception
    {
        assertEquals( MAIN, run( "activate 1" ) );
        record();
        // With "play", activation skips the main menu and opens the list of sessions, which needs
        // at least one recorded session.
        assertTrue( run( "activate 1 play" ).startsWith( "Play a recording\n> " ) );
        assertTrue( replay.playRequested );
        assertTrue( menus.menuActive );
    }

    @Test
    public void deactivationTakesDownThePasswordPlugin() throws Exception
    {
        record();
        PropertyCollection.getInstance( context, "password.xml" ).setProperty( 0L, "1234" );
        run( "activate 1 play\nmenu select" );
        assertTrue( browsePlugin().isActive() );
        // While the password is asked, exactly one text listener is registered for the entry.
        assertEquals( 1, context.textListeners.size() );

        run( "deactivate 1" );
        assertFalse( browsePlugin().isActive() );
        assertTrue( context.textListeners.isEmpty() );
        assertFalse( replay.isPasswordValid() );
        assertEquals( 0, replay.mode );
    }

    @Test
    public void passwordRightOnePlaysWrongOneRestoresMenuOrGoesHome() throws Exception
    {
        // With no password the chosen session plays at once: see browseTheSessionsAndPlayTheChosenOne.
        record();
        PropertyCollection.getInstance( context, "password.xml" ).setProperty( 0L, "1234" );
        // Controls other than record ask for the password; a wrong entry ends at the default
        // screen, and the session stays stopped.
        run( "activate 0" );
        assertEquals( "Write the password", run( "control 6" ) );
        assertEquals( "[default screen]", run( "text 99" ) );
        assertEquals( 0, replay.mode );
        assertEquals( 0, replay.getCurrentSession().getState() );

        assertEquals( "Write the password", run( "activate 1 play\nmenu select" ) );
        // A menu event while the password is asked goes unhandled, and the host prints "handled:
        // false".
        host.run( "menu down" );
        assertTrue( out.toString().endsWith( "handled: false\n" ) );
        // A wrong entry after choosing from the menu brings the list back, with the menu still
        // active.
        assertTrue( run( "text 98" ).startsWith( "Play a recording\n> " ) );
        assertTrue( menus.menuActive );
        assertEquals( 0, replay.mode );

        assertTrue( run( "menu select\ntext 1234" ).startsWith( "PLAY " ) );
        assertEquals( 2, replay.mode );
        assertTrue( replay.isPasswordValid() );
        assertNull( menus.currentMenu );
    }

    @Test
    public void menuEventsMoveOpenGoBackAndDismiss() throws Exception
    {
        run( "activate 1\nmenu down\nmenu down" );
        assertTrue( run( "menu up" ).contains( "> Delete a recording" ) );
        // Focus is on "Delete a recording"; with no session stored, the notice is shown in place
        // of a list.
        assertEquals( "No recordings", run( "menu select" ) );
        assertEquals( MAIN, run( "menu back" ) );
        // Back from the main menu closes the menu, so a later select is not handled.
        assertEquals( "[default screen]", run( "menu back" ) );
        assertFalse( menus.menuActive );
        host.run( "menu select" );
        assertTrue( out.toString().endsWith( "handled: false\n" ) );
    }

    @Test
    public void browseTheSessionsAndPlayTheChosenOne() throws Exception
    {
        assertEquals( "No recordings", run( "activate 1 play" ) );
        record();
        record();
        run( "activate 1 play\nmenu down" );
        SessionRef chosen = (SessionRef) menus.getSelection();
        assertTrue( run( "menu select" ).startsWith( "PLAY " ) );
        assertEquals( 2, replay.mode );
        assertEquals( chosen, replay.getCurrentSession().getRecordedSession() );
        assertFalse( menus.menuActive );
    }

    @Test
    public void deleteTheConfirmedSessionThenAll() throws Exception
    {
        record();
        record();
        record();
        // Main menu, down to "Delete a recording", open the list, then two downs focus index 2,
        // the third of three sessions.
        run( "activate 1\nmenu down\nmenu select\nmenu down\nmenu down" );
        assertEquals( "Delete this recording? Select: yes, back: no", run( "menu select" ) );
        // Back from the question: the list again, the same session focused.
        run( "menu back" );
        assertEquals( 2, focus() );
        // The first select asks the question again and the second answers yes.
        run( "menu select\nmenu select" );
        // The last one went: the focus moves to the one before it.
        assertEquals( 2, replay.listSessions().size() );
        assertEquals( 1, focus() );
        assertEquals( 2, sessionDirs().length );

        // Right after a restart, while the start's load still runs.
        run( "destroy" );
        start();
        // After the restart, two downs focus "Delete all recordings"; the list must still be
        // complete although the load at the start may be running.
        assertEquals( "All recordings deleted", run( "activate 1\nmenu down\nmenu down\nmenu select" ) );
        assertTrue( replay.listSessions().isEmpty() );
        assertEquals( "No session: record or choose one first", run( "control 3" ) );
        run( "destroy" );
        // Only the "current" directory is left, and it is empty.
        assertEquals( "[current]", Arrays.toString( sessionDirs() ) );
        assertEquals( 0, new File( tmp.getRoot(), "pen/sessions/current" ).list().length );
    }

    @Test
    public void paperControlsActOnTheSessionOrTellThereIsNone() throws Exception
    {
        assertEquals( "No session: record or choose one first", run( "activate 0\ncontrol 3" ) );
        // Area 12 has no control, so the tap leaves the UI state at 0.
        run( "control 12" );
        assertEquals( 0, replay.getUiState() );

        // Record, then a bookmark at once, so the line shows no time yet and one bookmark.
        assertEquals( "REC 0:00 bookmarks 1", run( "control 2\ncontrol 5" ) );
        assertEquals( 1, replay.mode );
        // Control 4 pauses the recording and a second control 4 goes on recording, so the stop
        // ends a session of two 300 ms clips.
        run( "wait 300\ncontrol 4" );
        assertTrue( session().isPaused() );
        run( "control 4" );
        assertTrue( session().isRecording() );
        run( "wait 300\ncontrol 3" );
        assertEquals( 0, replay.mode );

        // Two clips of 300 ms: the bar's left end, 5 s on (past the end), 5 s back, the clip's end.
        run( "control 10 0" );
        assertEquals( 2, replay.mode );
        assertTrue( session().getSessionTime() < 100 );
        // Seeking 5 s forward from the start of a 600 ms session passes its end, so the time ends
        // above 500 ms.
        run( "control 7" );
        assertTrue( session().getSessionTime() > 500 );
        run( "control 6" );
        assertTrue( session().getSessionTime() < 100 );
        // A tap at 90 on the clip bar lands past 200 ms within the clip.
        run( "control 11 90" );
        assertTrue( session().getSessionTime() > 200 );
        assertTrue( run( "control 4" ).startsWith( "PAUSE " ) );
        // After a stop, a tap on previous bookmark plays the session again.
        run( "control 3\ncontrol 8" );
        assertEquals( 2, replay.mode );
        run( "control 3\ncontrol 9" );
        assertEquals( 2, replay.mode );
        // The UI state keeps the id of the last control tapped, here next bookmark.
        assertEquals( 9, replay.getUiState() );
    }

    @Test
    public void syncScreenGoesToTheDefaultScreenWhenNothingHappens() throws Exception
    {
        record();
        // Stopping a recording starts a sync with the desktop and a timer for the sync screen.
        assertTrue( LSSync.isSyncing() );
        assertNotNull( replay.syncTimer );
        // With no event for 3500 ms the timer fires, clears itself and leaves the default screen.
        assertEquals( "[default screen]", run( "wait 3500" ) );
        assertNull( replay.syncTimer );
    }

    @Test
    public void blankPasswordIsNoneAndTheEntryIsTrimmed() throws Exception
    {
        record();
        PropertyCollection passwords = PropertyCollection.getInstance( context, "password.xml" );
        // A password of blanks counts as none, so the chosen session plays at once.
        passwords.setProperty( 0L, "  " );
        assertTrue( run( "activate 1 play\nmenu select" ).startsWith( "PLAY " ) );
        // The stored password and the entry are both trimmed, so " 1234 " matches "1234 ".
        passwords.setProperty( 0L, " 1234 " );
        assertEquals( "Write the password", run( "control 3\nactivate 1 play\nmenu select" ) );
        run( "text 1234 " );
        assertEquals( 2, replay.mode );
    }

    @Test
    public void deletingThePlayingSessionOrAllStopsItFirst() throws Exception
    {
        record();
        record();
        // Plays the first session, then deletes the focused one through the menu; the playing
        // session is stopped before its directory goes.
        run( "activate 1 play\nmenu select\nactivate 1\nmenu down\nmenu select\nmenu select\nmenu select" );
        assertEquals( 0, replay.mode );
        assertNull( replay.getCurrentSession() );
        assertEquals( 1, sessionDirs().length );

        // Deleting all while a session plays also stops it first, and leaves no session
        // directories.
        run( "activate 1 play\nmenu select\nactivate 1\nmenu down\nmenu down\nmenu select" );
        assertEquals( 0, replay.mode );
        assertNull( replay.getCurrentSession() );
        assertEquals( 0, sessionDirs().length );
    }

    @Test
    public void syncScreenStaysWhenTheOwnerActsOrTheSyncHasEnded() throws Exception
    {
        record();
        // A menu event during the sync keeps the shown screen after the timer's time has passed.
        String shown = run( "menu up\nwait 3500" );
        assertTrue( shown.startsWith( "PLAY " ) );
        assertNull( replay.syncTimer );
        record();
        assertEquals( shown, run( "getdata 0\nwait 3500" ) );
        assertNull( replay.syncTimer );
    }

    @Test
    public void listOpenedRightAfterTheStartHasAllSessions() throws Exception
    {
        record();
        record();
        record();
        // A second host on the same directory without "destroy"; the list shows its title line and
        // all three sessions, four lines in all.
        host = new PenHost( new File( tmp.getRoot(), "pen" ), new PrintStream( out, true ) );
        context = host.getContext();
        assertEquals( 4, run( "activate 1\nmenu down\nmenu select" ).split( "\n" ).length );
    }
}
