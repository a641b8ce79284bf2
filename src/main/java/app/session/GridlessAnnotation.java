package app.session;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Notes written on a page during a session, kept without a grid (info version 0.3): the page,
 * when the notes start in the recording, when the first stroke and the last one were written
 */
public class GridlessAnnotation
{
    private int page;
    private String guid;
    private byte copy;
    private long startTime;
    private long firstStrokeTime;
    private long endTime;

    GridlessAnnotation( int page, String guid, byte copy )
    {
        this.page = page;
        this.guid = guid;
        this.copy = copy;
    }

    GridlessAnnotation( DataInputStream in ) throws IOException
    {
        page = in.readInt();
        guid = in.readUTF();
        copy = in.readByte();
        startTime = in.readLong();
        firstStrokeTime = in.readLong();
        endTime = in.readLong();
    }

    void write( DataOutputStream out ) throws IOException
    {
        out.writeInt( page );
        out.writeUTF( guid );
        out.writeByte( copy );
        out.writeLong( startTime );
        out.writeLong( firstStrokeTime );
        out.writeLong( endTime );
    }

    public void setStartTime( long time ) { startTime = time; }
    public void setFirstStrokeTime( long time ) { firstStrokeTime = time; }
    public void setEndTime( long time ) { endTime = time; }
}
