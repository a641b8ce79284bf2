package app.session;

import com.belravan.paperreplay.PaperReplay;

/**
 * Tells the pen's user of a change of state (on the pen, a sound); here it is logged
 */
public class StateNotifier
{
    public void setState( int state )
    {
        PaperReplay.logVerbose( "StateNotifier", "setState", "state=" + state );
    }
}
