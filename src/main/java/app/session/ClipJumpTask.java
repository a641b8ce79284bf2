/*
 * A Runnable that moves playback of a RecordingSession to a given time within one AudioClip. It
 * saves a bookmark position first and then tries to play the clip at that time. On success it sets
 * the session state to 2. On failure it puts back the state given to the constructor and resets
 * playback.
 */
package app.session;

/**
 * Jump to a specific time, within a clip, and play.
 */
class ClipJumpTask
    implements Runnable
{
    private final RecordingSession session;
    private final AudioClip clip;
    private final long requestedTime;
    private final int state;

    ClipJumpTask( RecordingSession session, AudioClip clip, long requestedTime, int state )
    {
        this.session = session;
        this.clip = clip;
        this.requestedTime = requestedTime;
        this.state = state;
    }

    public void run()
    {
        session.playClip = clip;
        // The offset is taken from the clip's start, for example requestedTime 5000 and clip start
        // 3000 give 2000. With more than one clip, the value clipStartTime returns for this clip
        // is added, so 10000 would make it 12000.
        long start = requestedTime - session.playClip.getStartTime();
        if (session.clips.size() > 1)
        {
            start += session.clipStartTime( session.playClip );
        }
        // Bookmarks are saved before the jump, so they are written whether or not playAt succeeds.
        session.saveBookmarks( start );
        if ( session.playClip.playAt( requestedTime ) )
        {
            session.updatePlaybackState( false );
            if ( session.replay.isVersion03() )
            {
                // Version-03 replays drop the current annotation so a fresh one is started after
                // the jump.
                session.annotation = null;
                RecordingSession.log( "stopAndPlayClipAt", "Reinitializing gridless annotation entry due to jump" );
            }
            session.state = 2;
            Log.debug( "Session", "stopAndPlayClipAt", "Setting state to ACTIVE" );
        }
        else
        {
            session.state = state;
            Log.debug( "Session", "stopAndPlayClipAt", "Restored old state=" + session.state );
            session.resetPlaybackState();
        }
    }
}
