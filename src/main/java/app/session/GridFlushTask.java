package app.session;

import com.belravan.paperreplay.PaperReplay;

/**
 * Task that flushes the paper grid of a PaperReplay instance when it times out
 */
public class GridFlushTask extends TimeoutTask
{
    private final PaperReplay replay;

    public GridFlushTask( PaperReplay replay, long ms )
    {
        super( ms );
        this.replay = replay;
    }

    /**
     * Called when the timeout given to the constructor expires.
     */
    protected void onTimeout()
    {
        replay.saveGrid();
    }
}
