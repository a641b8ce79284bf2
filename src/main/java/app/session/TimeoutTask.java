package app.session;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Calls onTimeout once the given time has passed after a change. A time of 0 or less never times
 * out.
 */
public abstract class TimeoutTask
    implements AutoSaver
{
    private final long ms;
    private Timer timer;

    protected TimeoutTask( long ms )
    {
        this.ms = ms;
    }

    public synchronized void markChanged()
    {
        // A pending timeout is kept, so a save follows the first change in time.
        if ( ms <= 0 || timer != null )
            return;
        timer = new Timer( true );
        timer.schedule( new TimerTask()
        {
            public void run()
            {
                synchronized ( TimeoutTask.this )
                {
                    timer = null;
                }
                onTimeout();
            }
        }, ms );
    }

    public synchronized void reset()
    {
        if ( timer != null )
        {
            timer.cancel();
            timer = null;
        }
    }

    protected abstract void onTimeout();
}
