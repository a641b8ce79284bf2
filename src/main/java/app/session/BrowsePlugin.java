package app.session;

import com.belravan.display.Display;
import com.belravan.event.TextListener;
import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletContext;
import com.belravan.ui.ScrollLabel;

/**
 * Asks for the password before playback: the owner writes it, and the plugin deactivates with
 * the entry.
 */
public class BrowsePlugin extends PasswordPlugin
    implements TextListener
{
    private final PaperReplay replay;
    private final ResourceBundle resources;
    private final ScrollLabel label = new ScrollLabel();
    private String entered;

    public BrowsePlugin( PaperReplay replay, ResourceBundle resources )
    {
        this.replay = replay;
        this.resources = resources;
    }

    protected void onActivate()
    {
        entered = null;
        PenletContext context = replay.getContext();
        context.addTextListener( this );
        label.draw( resources.getTextResource( 9 ).getText(), false );
        context.getDisplay().setCurrent( label );
    }

    public void textEntered( String text )
    {
        entered = text;
        deactivate();
    }

    public boolean isPasswordAccepted()
    {
        return entered != null && entered.trim().equals( replay.getPassword() );
    }

    /** Told by the app before it deactivates the plugin with its own deactivation */
    public void beforeDeactivate( int reason )
    {
        Log.info( "BrowsePlugin", "beforeDeactivate", "reason=" + reason + " active=" + isActive() );
    }

    /**
     * A wrong entry is told on the display. A right one closes the menu on hold, as a session
     * chosen without a password does, and gives the display back to the pen.
     */
    protected void onDeactivate()
    {
        PenletContext context = replay.getContext();
        context.removeTextListener( this );
        Display display = context.getDisplay();
        if (isPasswordAccepted())
        {
            replay.dismissMenu();
            display.showDefaultScreen();
        }
        else
        {
            label.draw( resources.getTextResource( 10 ).getText(), false );
            display.setCurrent( label );
        }
    }
}
