package app.session;

import java.util.Vector;

public final class PageRefParser
{
    public static int compare( long a, long b ) { return 0; }
    public static long nextPage( long pa ) { return pa + 1; }
    public static boolean inRange( long pa, long start, long end ) { return false; }
    public static long min( long a, long b ) { return a; }
    public static long max( long a, long b ) { return b; }
    public static boolean matches( long pa, Vector ranges ) { return false; }
}
