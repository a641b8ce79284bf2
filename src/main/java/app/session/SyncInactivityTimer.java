/*
 * When the timer reports no activity, it shows the default display screen, but only if no
 * interaction is pending and a sync is still in progress. It then stops and clears the replay's
 * syncTimer in every case.
 */
package app.session;

import com.belravan.paperreplay.PaperReplay;
import com.belravan.storage.LSSync;
import com.belravan.util.InactivityTimer;

/**
 * InactivityTimer used to return from playing the sync screen to the default screen
 */
public class SyncInactivityTimer extends InactivityTimer
{
    private final PaperReplay replay;

    public SyncInactivityTimer( PaperReplay replay )
    {
        super();
        this.replay = replay;
    }

    protected void notifyNoActivity()
    {
        if ( !replay.interactionPending && LSSync.isSyncing() )
        {
            replay.getContext().getDisplay().showDefaultScreen();
        }
        replay.syncTimer.stopTimer();
        Log.info( "PaperReplay", "showSyncScreen", "Timer STOPED at " + System.currentTimeMillis() );
        // Dropping the reference after stopping means the replay no longer holds a stopped timer.
        replay.syncTimer = null;
    }
}
