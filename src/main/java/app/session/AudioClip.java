package app.session;

import com.belravan.configuration.SystemConfig;
import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.RecordControl;

/**
 * One audio file of a session, recorded and played through the pen's audio device. Positions
 * given as times are internal (absolute) times; elapsed times and bookmarks are ms into the clip.
 */
public class AudioClip extends ClipInfo
    implements PlayerListener
{
    /** A bookmark played less than this long ago counts as the current one. */
    private static final long PREVIOUS_GRACE = 1000;

    private final RecordingSession session;
    private Player player;
    private RecordControl recorder;
    private boolean stopped;
    private boolean autoStopped;

    AudioClip( RecordingSession session, String fileName )
    {
        this.session = session;
        this.fileName = fileName;
    }

    /**
     * Reads the clip from the session info. A clip that can't be read is left without a file
     * name, which SessionBase.readBody reports.
     */
    AudioClip( RecordingSession session, DataInputStream in, byte version )
    {
        this.session = session;
        try
        {
            read( in );
        }
        catch ( IOException e )
        {
            fileName = null;
        }
    }

    private PenletStorage storage()
    {
        return session.replay.getInternalStorage();
    }

    private Player openPlayer() throws IOException, MediaException
    {
        String type = "audio/" + fileName.substring( fileName.lastIndexOf( '.' ) + 1 );
        return Manager.createPlayer( storage().openInputStream( session.getPath( fileName ) ), type );
    }

    /**
     * @return the length of the file in ms, 0 when it is missing or holds no audio
     */
    long readDuration()
    {
        try
        {
            Player p = openPlayer();
            long us = p.getDuration();
            p.close();
            return us / 1000;
        }
        catch ( Exception e )
        {
            Log.warn( "AudioClip", "readDuration", fileName + ": " + e );
            return 0;
        }
    }

    void setTimeRange( long start, long duration )
    {
        this.startTime = start;
        this.duration = duration;
    }

    boolean contains( long time )
    {
        return startTime <= time && time <= getEndTime();
    }

    /**
     * @return 0 when recording, 1 when the file can't be written, 2 when the device fails
     */
    byte startRecording()
    {
        try
        {
            player = Manager.createPlayer( session.describeConfig() );
            recorder = (RecordControl) player.getControl( "RecordControl" );
            recorder.setRecordStream( storage().openOutputStream( session.getPath( fileName ) ) );
            player.addPlayerListener( this );
            recorder.startRecord();
            player.start();
            startTime = SystemConfig.getInternalTime();
            return 0;
        }
        catch ( IOException e )
        {
            Log.error( "AudioClip", "startRecording", fileName + ": " + e );
            stop();
            return 1;
        }
        catch ( MediaException e )
        {
            Log.error( "AudioClip", "startRecording", fileName + ": " + e );
            stop();
            return 2;
        }
    }

    /**
     * Writes the file out; the duration is the time recorded.
     */
    void stopRecording()
    {
        try
        {
            player.stop();
            duration = player.getMediaTime() / 1000;
            recorder.commit();
        }
        catch ( Exception e )
        {
            Log.error( "AudioClip", "stopRecording", fileName + ": " + e );
        }
        stop();
        recorder = null;
        stopped = true;
        session.onClipFinished( this );
    }

    boolean isStopped()
    {
        return stopped;
    }

    /**
     * True when the device ended the recording by itself.
     */
    boolean isAutoStopped()
    {
        return autoStopped;
    }

    public void playerUpdate( Player p, String event, Object data )
    {
        if ( p != player )
            return;
        if ( END_OF_MEDIA.equals( event ) )
        {
            session.onClipEnded( this );
        }
        else if ( RECORD_ERROR.equals( event ) && !stopped )
        {
            autoStopped = true;
            stopRecording();
        }
    }

    /**
     * Adds a bookmark at the playing position.
     * @return its index, or -1 when the clip doesn't play
     */
    int addBookmark()
    {
        long ms = getElapsed();
        return ms < 0 ? -1 : keepBookmark( (int) ms );
    }

    /**
     * Adds a bookmark at an internal time while recording.
     * @return its index
     */
    int addBookmarkAt( long time )
    {
        return keepBookmark( (int) ( time - startTime ) );
    }

    /**
     * The bookmark file is written again with each bookmark.
     */
    private int keepBookmark( int ms )
    {
        int index = insertBookmark( ms );
        DataOutputStream out = null;
        try
        {
            out = new DataOutputStream( storage().openOutputStream( session.getPath( getBookmarkFileName() ) ) );
            writeBookmarks( out );
        }
        catch ( IOException e )
        {
            Log.error( "AudioClip", "addBookmark", getBookmarkFileName() + ": " + e );
        }
        finally
        {
            if ( out != null )
                try
                {
                    out.close();
                }
                catch ( IOException e )
                {
                }
        }
        return index;
    }

    /**
     * @return the time of the first bookmark after the playing position, or -1
     */
    long nextBookmark()
    {
        long ms = getElapsed();
        for ( int i = 0; i < bookmarkCount; i++ )
        {
            if ( bookmarks[i] > ms )
                return startTime + bookmarks[i];
        }
        return -1;
    }

    /**
     * Only a bookmark at least PREVIOUS_GRACE behind the playing position is a previous one.
     * Jumping back lands bookmarkLatency before it, so the next jump back passes it.
     * @return its time, or -1
     */
    long previousBookmark()
    {
        long ms = getElapsed() - PREVIOUS_GRACE;
        for ( int i = bookmarkCount; --i >= 0; )
        {
            if ( bookmarks[i] <= ms )
                return startTime + bookmarks[i];
        }
        return -1;
    }

    /**
     * audio-N.bmk beside audio-N.wav: the bookmark count, then each bookmark (int, ms into the
     * clip).
     */
    String getBookmarkFileName()
    {
        return fileName.substring( 0, fileName.lastIndexOf( '.' ) ) + ".bmk";
    }

    boolean startPlayback()
    {
        return playAt( startTime );
    }

    /**
     * Plays from an internal time within the clip.
     */
    boolean playAt( long time )
    {
        stop();
        try
        {
            player = openPlayer();
            player.addPlayerListener( this );
            player.setMediaTime( ( time - startTime ) * 1000 );
            player.start();
            return true;
        }
        catch ( Exception e )
        {
            Log.error( "AudioClip", "playAt", fileName + ": " + e );
            stop();
            return false;
        }
    }

    /**
     * @return the ms into the clip where it paused
     */
    long pause()
    {
        try
        {
            player.stop();
        }
        catch ( MediaException e )
        {
            Log.error( "AudioClip", "pause", fileName + ": " + e );
        }
        return getElapsed();
    }

    void resume()
    {
        try
        {
            player.start();
        }
        catch ( MediaException e )
        {
            Log.error( "AudioClip", "resume", fileName + ": " + e );
        }
    }

    void stop()
    {
        if ( player != null )
        {
            player.close();
            player = null;
        }
    }

    /**
     * @param position 0 (start) to 65535 (end) of the clip
     */
    void seek( int position )
    {
        try
        {
            player.setMediaTime( ( position * duration >> 16 ) * 1000 );
        }
        catch ( MediaException e )
        {
            Log.error( "AudioClip", "seek", fileName + ": " + e );
        }
    }

    /**
     * @return the internal time that plays, or -1 when the clip doesn't play
     */
    long getPosition()
    {
        long ms = getElapsed();
        return ms < 0 ? -1 : startTime + ms;
    }

    /**
     * @return the ms played into the clip, or -1 when the clip doesn't play
     */
    long getElapsed()
    {
        Player p = player;
        return p == null ? -1 : p.getMediaTime() / 1000;
    }

    void close() throws IOException
    {
        stop();
    }

    public String toString()
    {
        return fileName + "[" + startTime + "+" + duration + "]";
    }
}
