package app.session;

import java.io.BufferedInputStream;
import java.io.InputStream;

/**
 * An input stream read through a buffer of the given size
 */
class ReadBuffer extends BufferedInputStream
{
    ReadBuffer( InputStream in, int size )
    {
        super( in, size );
    }
}
