package app.session;

import java.util.Vector;

/**
 * Order of page addresses (document, then copy, then page) and lists of page address ranges
 */
public final class PageRefParser
{
    /**
     * @return less than 0, 0 or more than 0 as a comes before, is or comes after b
     */
    public static int compare( long a, long b )
    {
        return a < b ? -1 : ( a > b ? 1 : 0 );
    }

    /** The address of the page after pa; after the last page of a copy comes the next copy. */
    public static long nextPage( long pa )
    {
        return pa + 1;
    }

    /** Both ends are inclusive. */
    public static boolean inRange( long pa, long start, long end )
    {
        return compare( pa, start ) >= 0 && compare( pa, end ) <= 0;
    }

    public static long min( long a, long b )
    {
        return compare( a, b ) <= 0 ? a : b;
    }

    public static long max( long a, long b )
    {
        return compare( a, b ) >= 0 ? a : b;
    }

    /**
     * @param ranges alternating start and end addresses (Long) of each range
     * @return true when pa lies in one of the ranges
     */
    public static boolean matches( long pa, Vector ranges )
    {
        for ( int i = 0; i + 1 < ranges.size(); i += 2 )
        {
            if ( inRange( pa, ( (Long) ranges.elementAt( i ) ).longValue(), ( (Long) ranges.elementAt( i + 1 ) ).longValue() ) )
                return true;
        }
        return false;
    }
}
