package app.session;

import com.belravan.afp.PropertyCollection;
import com.belravan.penlet.PenletContext;

/**
 * Hex formatting of ids, and opening of property files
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

    /**
     * @return the property collection kept in the named file, or null when it can't be opened
     */
    public static PropertyCollection openProperties( PenletContext context, String name )
    {
        return PropertyCollection.getInstance( context, name );
    }
}
