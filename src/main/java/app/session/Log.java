/*
 * Sends tagged messages to one shared logger at fixed levels, writing each as tag.method: message;
 * every message is dropped until setLogger is given a logger.
 */
package app.session;

import com.belravan.util.Logger;

/**
 * The application log, written through the penlet's logger
 */
public final class Log
{
    private static Logger logger;

    private Log()
    {
    }

    /**
     * Passing null turns logging off again, since log checks for a logger each time.
     */
    public static void setLogger( Logger l )
    {
        logger = l;
    }

    public static void log( int level, String tag, String method, String msg )
    {
        if ( logger != null )
            logger.log( level, tag + "." + method + ": " + msg );
    }

    /**
     * Levels fall by 100 per step, from 400 for traces down to 0 for errors.
     */
    public static void trace( String tag, String method, String msg )
    {
        log( 400, tag, method, msg );
    }

    public static void debug( String tag, String method, String msg )
    {
        log( 300, tag, method, msg );
    }

    public static void info( String tag, String method, String msg )
    {
        log( 200, tag, method, msg );
    }

    public static void warn( String tag, String method, String msg )
    {
        log( 100, tag, method, msg );
    }

    public static void error( String tag, String method, String msg )
    {
        log( 0, tag, method, msg );
    }
}
