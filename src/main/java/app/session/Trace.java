package app.session;

/**
 * Times a piece of work and logs how long it took
 */
public final class Trace
{
    private static long started;

    private Trace()
    {
    }

    public static void start()
    {
        started = System.currentTimeMillis();
    }

    public static void stop( String tag, String method, String msg )
    {
        Log.info( tag, method, msg + " in " + ( System.currentTimeMillis() - started ) + " ms" );
    }
}
