/*
 * Checks what starting the penlet, activating it and deactivating it do, through PenHost: the
 * storage folders and settings created at start, which activation reasons only reload properties
 * and which take strokes, and which deactivation reason keeps the penlet and its status plugin
 * running. Each test starts one host on a fresh temporary folder and reads the penlet, its context
 * and its properties file directly.
 */
package app.session;

import com.belravan.afp.PropertyCollection;
import com.belravan.penlet.PenletContext;
import com.belravan.penlet.PenletPlugin;
import com.belravan.paperreplay.PaperReplay;
import host.PenHost;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import static org.junit.Assert.*;

/**
 * Jobs 1 to 3 of the pen OS: start, activate and deactivate, through the host driver.
 */
public class StartJobsTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private PenHost start() throws Exception
    {
        // A new host on the test's pen folder, printing to the shared buffer.
        return new PenHost( new File( tmp.getRoot(), "pen" ), new PrintStream( out, true ) );
    }

    @Test
    public void startCreatesStorageReadsSettingsAndInstallsPlugins() throws Exception
    {
        PenHost host = start();
        File pen = new File( tmp.getRoot(), "pen" );
        assertTrue( new File( pen, "sessions" ).isDirectory() );
        assertTrue( new File( pen, "grids" ).isDirectory() );
        // The verbose key and the converted flag are written at the first start.
        PropertyCollection props = PropertyCollection.getInstance( host.getContext(), "PaperReplaySys.xml" );
        assertEquals( "true", props.getProperty( 100L ) );
        assertEquals( "true", props.getProperty( 500L ) );
        assertEquals( "wav", host.getPenlet().audioEncoding );
        assertEquals( 2000L, host.getPenlet().bookmarkLatency );
        // Four plugins are installed at start.
        assertEquals( 4, host.getContext().plugins.size() );
        host.run( "command listSessions" );
        assertTrue( out.toString().contains( "answer: <sessions></sessions>" ) );
    }

    @Test
    public void activationBySyncEventOnlyReloadsProperties() throws Exception
    {
        PenHost host = start();
        PenletContext context = host.getContext();
        // Property 100 is set to false before the activation, so verboseLogging is false only if
        // activate 4 reloads it.
        PropertyCollection.getInstance( context, "PaperReplaySys.xml" ).setProperty( 100L, "false" );
        host.run( "activate 4" );
        assertFalse( PaperReplay.verboseLogging );
        assertEquals( "[default screen]", context.getDisplay().toString() );
        // Activation with reason 4 leaves the default screen and registers no stroke listener.
        assertTrue( context.strokeListeners.isEmpty() );

        host.run( "activate 0" );
        assertEquals( "[blank]", context.getDisplay().toString() );
        // Reason 0 blanks the display and registers the penlet for strokes, idle in mode 0.
        assertTrue( context.strokeListeners.contains( host.getPenlet() ) );
        assertEquals( 0, host.getPenlet().mode );
    }

    @Test
    public void deactivationStopsUnlessReasonSix() throws Exception
    {
        PenHost host = start();
        PenletContext context = host.getContext();
        host.run( "activate 0" );
        // The first plugin installed is the status plugin.
        PenletPlugin status = (PenletPlugin) context.plugins.elementAt( 0 );
        host.getPenlet().activateStatusPlugin();
        assertTrue( status.isActive() );

        host.run( "deactivate 6" );
        // Reason 6 keeps both the stroke listener and the status plugin.
        assertTrue( context.strokeListeners.contains( host.getPenlet() ) );
        assertTrue( status.isActive() );

        host.run( "deactivate 1" );
        // Any other reason, here 1, removes the listener, stops the plugin and leaves mode 0.
        assertTrue( context.strokeListeners.isEmpty() );
        assertFalse( status.isActive() );
        assertEquals( 0, host.getPenlet().mode );
    }
}
