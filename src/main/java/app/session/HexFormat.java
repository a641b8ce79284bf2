/*
 * Formats a long as unsigned lowercase hex, without leading zeros.
 */
package app.session;

/**
 * Hex formatting of ids
 */
public final class HexFormat
{
    private HexFormat()
    {
    }

    public static String toHex( long value )
    {
        return Long.toHexString( value );
    }
}
