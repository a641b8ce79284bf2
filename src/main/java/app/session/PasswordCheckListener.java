/*
 * A listener that brackets a password plugin's run. On activation it saves whether the menu was
 * active and which menu was current, then turns the menu off. On deactivation it unregisters
 * itself and stores the plugin's accept result on the replay. If the password was accepted it runs
 * onValid. Otherwise it restores the session state it was given and resets the replay mode. It
 * then either shows the saved menu again or falls back to the home screen. The saved fields are
 * only meaningful if pluginActivated ran before pluginDeactivated.
 */
package app.session;

import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletPlugin;
import com.belravan.penlet.PluginListener;

/**
 * Listener to handle password entry
 */
public class PasswordCheckListener
    implements PluginListener
{
    private final RecordingSession session;
    private final Runnable onValid;
    private final int state;
    private boolean hadActiveMenu;
    private MenuScreen savedMenu;
    private final PaperReplay replay;

    public PasswordCheckListener( PaperReplay replay, Runnable onValid, RecordingSession session, int state )
    {
        this.replay = replay;
        this.onValid = onValid;
        this.session = session;
        this.state = state;
    }

    public void pluginActivated( PenletPlugin plugin )
    {
        hadActiveMenu = replay.getMenuHandler().menuActive;
        replay.getMenuHandler().menuActive = false;
        savedMenu = replay.getMenuHandler().currentMenu;
    }

    public void pluginDeactivated( PenletPlugin plugin )
    {
        // The listener removes itself first, so it handles a single activation/deactivation cycle.
        plugin.removePluginListener( this );
        // The plugin must be a PasswordPlugin, otherwise this cast throws.
        replay.setPasswordValid( ((PasswordPlugin) plugin).isPasswordAccepted() );
        Log.info("PaperReplay", "getPasswordFromUser", replay.isPasswordValid()?"Valid password":"Invalid password!");
        if ( replay.isPasswordValid() )
        {   //Success!  Transfer to .. whatever we had planned.
            onValid.run();
        }
        else
        {   //Restore old state
            session.state = state;
            replay.resetMode( replay.mode == 2 );
            if ( hadActiveMenu )
            {
                replay.getMenuHandler().menuActive = true;
                // With no saved menu, only the active flag is restored.
                if ( savedMenu != null )
                    replay.getMenuHandler().showMenu( savedMenu );
            }
            else
            {
                // The home screen is shown only when no DialogScreen is on display, after a
                // PaperReplay.sleep(2000L) pause.
                if (!(replay.getContext().getDisplay().getCurrent() instanceof DialogScreen))
                {
                    PaperReplay.sleep( 2000L );
                    replay.getMenuHandler().showHome();
                }
            }
        }
    }
}
