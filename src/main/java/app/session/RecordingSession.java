/*
 * Records one audio-and-pen session as numbered audio clips, saves its info and page references,
 * and plays the clips back as one continuous timeline. A session is built by create, or rebuilt by
 * restoreFrom, reopenSession and openFromId, which load session.info or, failing that, recover
 * clips from the audio files. Recording runs startRecord, then pauseRecording and restartRecording
 * as needed, then terminateRecording, which writes the info and page files and builds
 * committedSession. Playback converts session times into a clip and offset, and then hands the
 * start to a ClipJumpTask run by the replay. onClipEnded moves on to the next clip. The state
 * field, the clips list and the timeline writers tie these paths together, and most seek methods
 * hold this object's monitor while they change them.
 */
package app.session;

import com.belravan.afp.PageInstance;
import com.belravan.configuration.SystemConfig;
import com.belravan.i18n.Formatter;
import com.belravan.net.TransportService;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.DataSender;
import com.belravan.storage.LSSync;
import com.belravan.storage.PenletStorage;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Fields that are used here but not declared here, such as clips, duration, startTime, endTime,
 * dirty, pageRefs and bookmarkCount, come from the superclass chain. getRecordedSession returns
 * this object as a SessionRef.
 */
public class RecordingSession
    extends SessionBase
{

  /**
   * Routes verbose messages to the replay log under the "Session" tag.
   */
  static void log(String method, String msg)
  {
    PaperReplay.logVerbose("Session", method, msg);
  }

  /**
   * The start time doubles as the session id. openSession passes an id into the same constructor
   * slot, and getSessionPath and hashCode are built from startTime.
   */
  public static RecordingSession create(PaperReplay paperreplay)
  {
    RecordingSession recordingsession = new RecordingSession(SystemConfig.getInternalTime(), paperreplay);
    return recordingsession;
  }

  /**
   * Returns null and deletes the ref from the replay when the session cannot be opened. For the
   * current session the existing instance is returned and setType is skipped.
   */
  public static RecordingSession restoreFrom(SessionRef sessionref, PaperReplay paperreplay)
  {
    RecordingSession recordingsession;
    recordingsession = openSession(sessionref.getId(), paperreplay);
    if(recordingsession != null)
    {
      recordingsession.committedSession = sessionref;
      // The current session is handed out itself, so a change made through the ref reaches it.
      if(recordingsession.equals(paperreplay.currentSession))
        return paperreplay.currentSession;
      recordingsession.setType(sessionref.getType());
    } else
    {
      paperreplay.deleteSessionRef(sessionref);
    }
    return recordingsession;
  }

  /**
   * Unlike restoreFrom, this keeps the ref and copies end time, timestamp, name and version from
   * the loaded session into it. It returns null when loading and recovery both fail. store writes
   * only if the session is still dirty.
   */
  static SessionRef reopenSession(SessionRef sessionref, PaperReplay paperreplay)
  {
    RecordingSession recordingsession;
    recordingsession = openSession(sessionref.getId(), paperreplay);
    if(recordingsession != null)
    {
      recordingsession.store();
      sessionref.endTime = recordingsession.endTime;
      sessionref.timestamp = recordingsession.timestamp;
      sessionref.setName(recordingsession.getName());
      sessionref.version = recordingsession.getVersion();
      return sessionref;
    }
    return null;
  }

  /**
   * Has three outcomes. A successful load returns the session. An IOException triggers recovery
   * from the audio files, and a failed recovery returns null. Any other exception deletes the
   * session's storage and returns null.
   */
  private static RecordingSession openSession(long id, PaperReplay paperreplay)
  {
    RecordingSession recordingsession;
    recordingsession = new RecordingSession(id, paperreplay);
    try
    {
      recordingsession.loadInfo();
      // The constructor and setName mark the session dirty, but the loaded fields already match
      // the file, so clearing the flag keeps store from rewriting it.
      recordingsession.dirty = false;
    }
    catch(IOException ioexception)
    {
      try
      {
        recordingsession.recover();
      }
      catch(IOException ioexception2)
      {
        Log.error("Session", "openSession", (new StringBuffer()).append("Recover failed for id=").append(HexFormat.toHex(id)).append(", ").append(recordingsession).toString());
        recordingsession = null;
      }
    }
    catch(Exception exception)
    {
      Log.info("Session", "openSession", (new StringBuffer()).append(exception).append(" occured during loading of ").append(recordingsession).toString());
      try
      {
        recordingsession.deleteStorage();
      }
      catch(IOException ioexception1)
      {
        Log.error("Session", "openSession", (new StringBuffer()).append("Could not delete ").append(recordingsession).toString());
      }
      recordingsession = null;
    }
    return recordingsession;
  }

  /**
   * The name is "PRS-" followed by the id in hex, so "PRS-1A" opens id 26. A name shorter than the
   * prefix throws before the try block. Parse errors and other failures inside the try block
   * return null.
   */
  public static RecordingSession openFromId(String dirName, PaperReplay paperreplay)
  {
    String hexId = dirName.substring("PRS-".length());
    try
    {
      SessionRef sessionref = SessionRef.open(Long.parseLong(hexId, 16), paperreplay);
      if(sessionref == null)
        return null;
      RecordingSession recordingsession = restoreFrom(sessionref, paperreplay);
      return recordingsession;
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
      return null;
    }
  }

  /**
   * Parameter l becomes startTime. Because setName sets dirty, a new session is written on its
   * first store. Its name is the creation date, formatted with the user calendar.
   */
  private RecordingSession(long l, PaperReplay paperreplay)
  {
    super(paperreplay);
    timestamp = SessionRef.now();
    state = 0;
    startTime = l;
    endTime = 0L;
    recordingClip = null;
    annotation = null;
    playClip = null;
    bookmarkCount = 0;
    dirty = true;
    currentPage = null;
    setName(formatCreationDate());
  }

  /**
   * Rebuilds the clip list from the audio files alone when session.info cannot be read. The
   * highest index found among audio-* files decides how many indices are probed.
   */
  protected void recover()
    throws IOException
  {
    String dir = getDirPath();
    Enumeration enumeration = replay.getInternalStorage().list(dir, "audio-*", false);
    clips = new Vector();
    int lastIndex = -1;
    while(enumeration.hasMoreElements())
    {
      String fileName = (String)enumeration.nextElement();
      try
      {
        // The index sits between the prefix and the last dot, so "audio-12.x" gives 12. Names that
        // fail to parse are skipped.
        int index = Integer.parseInt(fileName.substring("audio-".length(), fileName.lastIndexOf('.')));
        if(index > lastIndex)
          lastIndex = index;
      }
      catch(Exception exception) { }
    }
    // Clips with a positive duration are placed back to back from startTime. For example,
    // durations 3000, 0 and 2000 yield two clips, at startTime and startTime+3000, with a duration
    // of 5000 and an endTime of startTime+5000.
    long clipStart = startTime;
    for(int index = 0; index <= lastIndex; index++)
    {
      AudioClip audioclip = new AudioClip(this, audioFileName(index));
      long clipDuration = audioclip.readDuration();
      if(clipDuration > 0L)
      {
        audioclip.setTimeRange(clipStart, clipDuration);
        clips.addElement(audioclip);
        duration = duration + clipDuration;
        clipStart += clipDuration;
      }
    }
    endTime = startTime + duration;
    // With no audio there is nothing to recover, so the directory is deleted and the exception
    // makes openSession return null.
    if(duration == 0L)
    {
      deleteStorage();
      throw new IOException("Session recovery failed");
    }
    // Converts startTime from the internal clock into SessionRef's clock. For example, internal
    // 10000 and now 4000 give an offset of 6000, so a startTime of 9000 gives a timestamp of 3000.
    long clockOffset = SystemConfig.getInternalTime() - SessionRef.now();
    timestamp = startTime - clockOffset;
    log("recover", (new StringBuffer()).append("Recovered ").append(dir).append("[").append(getText()).append("]").toString());
    store();
  }

  /**
   * Read errors propagate to openSession, which then tries recovery. Only errors from close are
   * swallowed.
   */
  protected void loadInfo()
    throws IOException
  {
    PenletStorage penletstorage = replay.getInternalStorage();
    DataInputStream datainputstream = new DataInputStream(new ReadBuffer(penletstorage.openInputStream(getPath("session.info")), 32));
    try
    {
      readHeader(datainputstream);
    }
    finally
    {
      try
      {
        datainputstream.close();
      }
      catch(IOException ioexception) { }
    }
  }

  /**
   * A saveInfoVersion of "0.3", in any case, writes format 3, and any other value writes format 2.
   * The version field records which format was written. If the file cannot be opened or written,
   * dirty stays true, so a later call retries.
   */
  public void store()
  {
    if(!dirty)
      return;
    PenletStorage penletstorage = replay.getInternalStorage();
    DataOutputStream dataoutputstream = null;
    try
    {
      dataoutputstream = new DataOutputStream(penletstorage.openOutputStream(getPath("session.info")));
      if(!PaperReplay.saveInfoVersion.equalsIgnoreCase("0.3"))
      {
        writeInfo(dataoutputstream, (byte)2);
        version = "0.2";
        dirty = false;
      } else
      {
        writeInfo(dataoutputstream, (byte)3);
        version = "0.3";
        dirty = false;
      }
    }
    catch(IOException ioexception1)
    {
      Log.error("Session", "store", (new StringBuffer()).append("Unable to create session file for ").append(this).toString());
      ioexception1.printStackTrace();
    }
    finally
    {
      if(dataoutputstream != null)
        try
        {
          dataoutputstream.close();
        }
        catch(IOException ioexception) { }
    }
  }

  /**
   * Writes format 2 through getPathIn into "02SessionInfo". sendDirtyFiles sends this copy to
   * receivers that ask for something other than 0.3.
   */
  public void storeVersion02()
  {
      storeInfoForVersion("0.2","02SessionInfo");
  }
  /**
   * Writes session.info in the given format even when the session is not dirty.
   */
  public void storeInfo(String version)
  {
      storeInfoForVersion(version,null);
  }

  /**
   * Writes regardless of dirty. A null filename targets session.info, otherwise getPathIn gets
   * both names. For an unsupported version nothing is written and dirty is kept.
   */
  protected void storeInfoForVersion(String version, String filename)
  {
    log("storeForceVersion", (new StringBuffer()).append("dirty=").append(dirty).toString());
    PenletStorage penletstorage = replay.getInternalStorage();
    DataOutputStream dataoutputstream = null;
    try
    {
        if(filename == null){
        dataoutputstream = new DataOutputStream(penletstorage.openOutputStream(getPath("session.info")));
        }
        else{
        	dataoutputstream = new DataOutputStream(penletstorage.openOutputStream(getPathIn("session.info",filename)));
        }
        if (version.equalsIgnoreCase("0.3")) 
        {
            writeInfo(dataoutputstream, (byte) 3);
            // Unlike store, these branches leave the version field unchanged.
            dirty = false;   
         }
         else if(version.equalsIgnoreCase("0.2"))
         {     
             writeInfo(dataoutputstream, (byte) 2);
            dirty = false;
         }
        else
        {
            Log.error("Session", "storeForceVersion", (new StringBuffer()).append("Unsupported version: ").append(version).toString());
        }
        
    }catch(IOException ioexception1)
    {
      Log.error("Session", "storeForceVersion", (new StringBuffer()).append("Unable to create session file for ").append(this).toString());
      ioexception1.printStackTrace();
    }
    finally
    {
      if(dataoutputstream != null)
        try
        {
          dataoutputstream.close();
        }
        catch(IOException ioexception) { }
    }

  }

  /**
   * Before closeRecording builds the committed ref, the session itself serves as its own ref.
   */
  public SessionRef getRecordedSession()
  {
          
      if(committedSession != null)
      {
          return committedSession;
      }
      else
      {
          return this;
      }
  }
  /**
   * Overwrites session.pages with only the refs in pageRefs, so callers that must keep earlier
   * refs merge them in first, as commitPages does. An empty list writes nothing and leaves any
   * existing file as it is.
   */
  private void storePageRefs()
  {
    PenletStorage penletstorage = replay.getInternalStorage();
    DataOutputStream dataoutputstream = null;
    if(pageRefs.size() > 0)
    {
      try
      {
        dataoutputstream = new DataOutputStream(penletstorage.openOutputStream(getPath("session.pages")));
        writePageRefs(dataoutputstream, (byte)1);
        if(pageRefs.size() > 0)
        {
          PageIndex pageindex = new PageIndex(penletstorage);
          int i = pageRefs.size();
          do
          {
            // Walks the list from last to first, adding each page address to the PageIndex under
            // this session's startTime.
            if(--i < 0)
              break;
            pageindex.add(((PageRef)pageRefs.elementAt(i)).getPageAddress(), startTime, false);
          } while(true);
        }
        // Pending refs are dropped only after a successful write. On an IOException they stay in
        // the list for a later attempt.
        pageRefs.removeAllElements();
      }
      catch(IOException ioexception1)
      {
        Log.error("Session", "storePageRefs", (new StringBuffer()).append("Unable to create pageref file for ").append(this).toString());
        ioexception1.printStackTrace();
      }
      finally
      {
        if(dataoutputstream != null)
          try
          {
            dataoutputstream.close();
          }
          catch(IOException ioexception) { }
      }
    }
  }

  public int getState()
  {
    return state;
  }

  /**
   * startTimestamp is taken even when the call is refused. Starting is allowed only from state 0,
   * and the in-memory clip list is replaced. The result is true only when createRecording set
   * recordingClip. A failure to create the directory leaves it null, so the call returns false.
   */
  public boolean startRecord()
  {
    log("startRecord", null);
    startTimestamp = TimestampFormatter.now();
    if(state != 0)
      return false;
    clips = new Vector();
    recordingClip = null;
    PenletStorage penletstorage = replay.getInternalStorage();
    try
    {
      penletstorage.createDir(getDirPath());
      replay.uiManager.getStateNotifier().setState(0);
      createRecording();
    }
    catch(IOException ioexception)
    {
      Log.error("Session", "startRecord", (new StringBuffer()).append("Unable to create directory ").append(this).toString());
      ioexception.printStackTrace();
    }
    return recordingClip != null;
  }

  public void stopRecording()
  {
    terminateRecording(true);
  }

  /**
   * recordingClip is non-null only while a clip records. showPlayback also starts playback of the
   * whole session from its start.
   */
  public void terminateRecording(boolean showPlayback)
  {
    log("terminateRecording", null);
    // After pauseRecording, recordingClip is already null and endRecording has already added the
    // clip, so only closeRecording runs.
    if(recordingClip != null)
      endRecording();
    closeRecording();
    if(showPlayback)
      finishRecording(false);
  }

  /**
   * A clip that stopped by itself closes the session here, because endRecording does not run on
   * that path. Any other stop wakes the thread waiting in endRecording.
   */
  void onClipFinished(AudioClip audioclip)
  {
    if(audioclip.isAutoStopped())
    {
      if(audioclip == recordingClip)
        clips.addElement(recordingClip);
      closeRecording();
      finishRecording(false);
      replay.onRecordingCompleted(this);
    } else
    {
      synchronized(this)
      {
        notify();
      }
    }
  }

  
  /**
   * Acts only in state 2 and moves to state 1. When the replay reports version 0.3, the annotation
   * is dropped. The finished clip's duration is committed to the RecordWriter, and state 22 is
   * announced only if showUI is set.
   */
  public void pauseRecording(boolean showUI)
  {
    if(state != 2)
      return;
    if(replay.isVersion03())
    	annotation = null;
    endRecording();
    LSSync.setRecordingPaused(true);
    state = 1;
    finishRecordingAt(true, showUI);
  }

  /**
   * Both play the session from its start, through the replay so that it enters playback mode.
   */
  public void startPlayback()
  {
    playSegment(duration, 0L, true, true);
    replay.setPosition(0);
  }

  public void startPlaybackSilently()
  {
    playSegment(duration, 0L, true, false);
    replay.setPosition(0);
  }

  /**
   * The paused path reads recordingClip's duration, so it must run before recordingClip is cleared
   * at the end. The other path publishes the total duration and plays the session from the start.
   */
  private void finishRecording(boolean paused)
  {
    TimelineHub timelinehub = replay.uiManager.getTimelineHub();
    RecordWriter recordwriter = timelinehub.getRecordWriter();
    if(paused)
    {
      recordwriter.setClipDuration(recordingClip.getDuration());
      timelinehub.commit(recordwriter);
    } else
    {
      recordwriter.setTotalDuration(duration);
      playSegment(duration, 0L, true, true);
    }
    replay.uiManager.getStateNotifier().setState(22);
    recordingClip = null;
  }

  /**
   * showUI decides whether state 22 is announced.
   */
  private void finishRecordingAt(boolean paused, boolean showUI)
  {
    TimelineHub timelinehub = replay.uiManager.getTimelineHub();
    RecordWriter recordwriter = timelinehub.getRecordWriter();
    if(paused)
    {
      recordwriter.setClipDuration(recordingClip.getDuration());
      timelinehub.commit(recordwriter);
    } else
    {
      recordwriter.setTotalDuration(duration);
      playSegment(duration, 0L, true, true);
    }
    if(showUI)
      replay.uiManager.getStateNotifier().setState(22);
    recordingClip = null;
  }

  void updatePlaybackState(boolean paused)
  {
    // A position of -1 with paused false resumes the writer, and playOffset becomes -1.
    setPlaybackPosition(paused, -1L);
  }

  /**
   * seekToClip calls this when a clip fails to start. It returns to state 0 and resets the
   * timeline and replay modes.
   */
  void resetPlaybackState()
  {
    state = 0;
    playClip = null;
    replay.uiManager.getTimelineHub().setMode(5);
    replay.resetMode(true);
  }

  /**
   * Runs after the last clip ends: it writes the pages seen during playback, then tells the replay
   * that playback is complete.
   */
  private void finishSession()
  {
    commitPages();
    replay.onPlaybackCompleted(this);
  }

  private void playRemainder()
  {
    replay.uiManager.getStateNotifier().setState(23);
    // Plays from the start but keeps the bookmark list already on the writer.
    playSegment(duration, 0L, false, true);
  }

  public void seekToEnd()
  {
    // Positions the writer at the very end, so the timeline shows the whole duration as played.
    playSegment(duration, duration, false, true);
  }

  private void playSegment(long length, long position, boolean refreshBookmarks, boolean play)
  {
    TimelineHub timelinehub = replay.uiManager.getTimelineHub();
    PlaybackWriter playbackwriter = timelinehub.getPlaybackWriter();
    // refreshBookmarks refreshes the bookmarks, passing null when there are none.
    if(refreshBookmarks)
      if(bookmarkCount > 0)
        playbackwriter.setBookmarks(getAllBookmarks());
      else
        playbackwriter.setBookmarks(null);
    // playOffset remembers the last position sent, so startPlayAtTime can treat later times as
    // relative to it. Writer changes take effect only on commit.
    playOffset = position;
    playbackwriter.setPosition(length, position);
    if(play)
      playbackwriter.play();
    timelinehub.commit(playbackwriter);
  }

  private void setPlaybackPosition(boolean paused, long position)
  {
    TimelineHub timelinehub = replay.uiManager.getTimelineHub();
    StateNotifier statenotifier = replay.uiManager.getStateNotifier();
    PlaybackWriter playbackwriter = timelinehub.getPlaybackWriter();
    if(paused)
    {
      // A pause pins the writer at the given position and announces state 23. Resuming announces
      // state 1. Either way playOffset is updated.
      playbackwriter.pauseAt(position);
      statenotifier.setState(23);
    } else
    {
      playbackwriter.resume();
      statenotifier.setState(1);
    }
    playOffset = position;
    timelinehub.commit(playbackwriter);
  }

  /**
   * Clears the paused flag, stops the clip and appends it to clips, then blocks on this monitor
   * until the clip reports stopped. onClipFinished's notify ends the wait. The loop rechecks
   * isStopped, so early wakeups and interrupts only repeat the wait.
   */
  private void endRecording()
  {
    log("endRecording", null);
    LSSync.setRecordingPaused(false);
    recordingClip.stopRecording();
    clips.addElement(recordingClip);
    synchronized(this)
    {
      boolean stopped;
      for(stopped = recordingClip.isStopped(); !stopped; stopped = recordingClip.isStopped())
        try
        {
          wait();
        }
        catch(InterruptedException interruptedexception)
        {
          interruptedexception.printStackTrace();
        }

    }
    Log.info("Session", "endRecording", (new StringBuffer()).append("Recording ended for ").append(recordingClip).toString());
    if(startTimestamp != null)
    {
          
    	// Posts a metric as newline-separated key=value lines carrying the start timestamp and the
    	// clip duration.
    	TransportService.postMetric((new StringBuffer()).append("type=PAPER_REPLAY\nstart=").append(startTimestamp).append("\nduration=").append(recordingClip.getDuration()).toString());
    }
  }

  /**
   * Continues only a paused recording, state 1. The new clip is named from the clip count, so
   * after two clips it records into audio-2. Any other state returns false.
   */
  public boolean restartRecording(boolean showUI)
  {
    LSSync.setRecordingPaused(false);
    if(state == 1)
    {
      recordingClip = null;
      if(showUI)
        replay.uiManager.getStateNotifier().setState(22);
      createRecording();
      return recordingClip != null;
    } else
    {
      return false;
    }
  }

  /**
   * Works only while idle and with bookmarks. Forward finds the first bookmark in the session and
   * backward finds the last one. A time before the chosen clip's start, including the -1 left when
   * no clip has a bookmark, is raised to that start.
   */
  public void jumpToClipBoundary(boolean forward)
  {
    if(state == 0 && bookmarkCount > 0)
    {
      AudioClip audioclip = null;
      long time = -1L;
      if(forward)
      {
        for(int i = 0; i < clips.size(); i++)
        {
          audioclip = (AudioClip)clips.elementAt(i);
          if(audioclip.getBookmarkCount() > 0)
          {
            // Bookmarks are offsets inside a clip. Adding the clip's start time gives a time on
            // the clips' shared time base, so a bookmark of 1200 in a clip starting at 5000 gives
            // 6200.
            time = audioclip.getBookmarks()[0] + audioclip.getStartTime();
            break;
          }
        }
      } else
      {
        for(int i = clips.size() - 1; i >= 0; i--)
        {
          audioclip = (AudioClip)clips.elementAt(i);
          if(audioclip.getBookmarkCount() > 0)
          {
            time = audioclip.getBookmarks()[audioclip.getBookmarkCount() - 1] + audioclip.getStartTime();
            break;
          }
        }
        // Going backwards, playback starts bookmarkLatency before the bookmark found.
        time -= replay.bookmarkLatency;
      }
      if(time < audioclip.getStartTime())
        time = audioclip.getStartTime();
      if(time >= 0L)
        stopAndPlayClipAt(audioclip, time);
    }
  }

  /**
   * The time is relative to playOffset. With a duration of 10000, a playOffset of 2000 and a time
   * of 3000, it seeks to 5000. A negative sum becomes 0, and a sum at or past the duration is
   * ignored.
   */
  public synchronized void startPlayAtTime(long time)
  {
    if(state == 0)
    {
      if(!hasClips())
        return;
      time += playOffset;
      if(time < 0L)
        time = 0L;
      if(time >= duration)
        return;
      Log.info("Session", "startPlatAtTime", (new StringBuffer()).append("startPlayFromTime time=").append(time).toString());
      seekToTime(time);
    }
  }

  /**
   * With a duration of 10000, position 32768 gives 32768*10000>>16 = 5000. The product is computed
   * as a long, so large durations do not overflow int.
   */
  public synchronized void startPlayAtPosition(int position)
  {
    Log.debug("Session", "startPlayAtPosition", (new StringBuffer()).append("position=").append(position).append(" state=").append(state).toString());
    if(state == 0)
    {
      if(!hasClips())
        return;
      // the position is a 16-bit fraction of the session duration
      long time = ((long)position * duration) >> 16;
      Log.info("Session", "startPlayAtPosition", (new StringBuffer()).append("time=").append(time).append(", position=").append(position).toString());
      seekToTime(time);
    }
  }

  /**
   * The time is a delta added to the playing clip's position. A target inside the clip replays
   * that clip. Other targets are turned into a session time using the time before or after the
   * clip, and a session time of 0 or less restarts from the first clip.
   */
  public synchronized void jumpTo(long time)
  {
    Log.info("Session", "jumpTo", (new StringBuffer()).append("time=").append(time).toString());
    if(playClip == null || state == 0)
      return;
    time += playClip.getPosition();
    Log.info("Session", "jumpTo", (new StringBuffer()).append("New time is ").append(time).append(" clip time=").append(playClip).toString());
    if(playClip.contains(time))
    {
      stopAndPlayClipAt(playClip, time);
      return;
    }
    int i = clips.indexOf(playClip);
    long offset;
    if(time <= playClip.getStartTime())
    {
      if(i == 0)
      {
        stopAndPlayClipAt(playClip, playClip.getStartTime());
        return;
      }
      offset = time - playClip.getStartTime();
      Log.info("Session", "jumpTo", (new StringBuffer()).append("time = ").append(offset).toString());
    } else
    {
      if(time < playClip.getEndTime() || i + 1 >= clips.size())
      {
        // Position 65534 maps, through the same 16-bit formula, to a time just short of the
        // session duration.
        jumpToPosition(65534);
        return;
      }
      long remaining = ((AudioClip)clips.elementAt(-1 + clips.size())).getEndTime() - time;
      if(PlaybackTiming.getEndMargin() > remaining)
      {
        jumpToPosition(65534);
        return;
      }
      // The overshoot past the clip's end is added to its duration. A clip 4000 long that ends at
      // 14000 with a target of 15000 gives an offset of 5000 from the clip's session start.
      offset = (time - playClip.getEndTime()) + playClip.getDuration();
    }
    long sessionTime = clipStartTime(playClip) + offset;
    Log.info("Session", "jumpTo", (new StringBuffer()).append("time = ").append(sessionTime).toString());
    if(sessionTime <= 0L)
    {
      releasePlayClip();
      saveBookmarks(0L);
      seekToClip(0);
    } else
    {
      seekToTime(sessionTime);
    }
  }

  /**
   * Sums the durations of the clips before the given clip. With durations 3000 and 2000, the third
   * clip starts at 5000. A clip not in the list yields the total.
   */
  long clipStartTime(AudioClip audioclip)
  {
    long l = 0L;
    for(int i = 0; i < clips.size(); i++)
    {
      AudioClip audioclip1 = (AudioClip)clips.elementAt(i);
      if(audioclip1 == audioclip)
        break;
      l += audioclip1.getDuration();
    }

    return l;
  }

  /**
   * Looks first inside the playing clip, where a negative result means it has none in that
   * direction, and then scans the neighboring clips outward. Only backward jumps subtract
   * bookmarkLatency, and the result is clamped to the clip's start. If no bookmark is found,
   * nothing happens.
   */
  public synchronized void jumpToBookmark(boolean forward)
  {
    Log.info("Session", "jumpToBookmark", (new StringBuffer()).append("To=").append(forward ? "next" : "previous").toString());
    if(bookmarkCount == 0)
    {
      Log.warn("Session", "jumpToBookmark", "No bookmarks in session");
      return;
    }
    if(playClip == null || state == 0)
      return;
    long time = forward ? playClip.nextBookmark() : playClip.previousBookmark();
    AudioClip audioclip = playClip;
    if(time < 0L)
    {
      int i = clips.indexOf(playClip);
      if(forward)
      {
        for(int j = i + 1; j < clips.size(); j++)
        {
          audioclip = (AudioClip)clips.elementAt(j);
          if(audioclip.getBookmarkCount() > 0)
          {
            time = audioclip.getBookmarks()[0] + audioclip.getStartTime();
            break;
          }
        }
      } else
      {
        for(int k = i - 1; k >= 0; k--)
        {
          audioclip = (AudioClip)clips.elementAt(k);
          if(audioclip.getBookmarkCount() > 0)
          {
            time = audioclip.getBookmarks()[audioclip.getBookmarkCount() - 1] + audioclip.getStartTime();
            break;
          }
        }
      }
    }
    if(time >= 0L)
    {
      if(!forward)
        time -= replay.bookmarkLatency;
      if(time < audioclip.getStartTime())
        time = audioclip.getStartTime();
      Log.info("Session", "jumpToBookmark", (new StringBuffer()).append("New time is ").append(time).append(" clip time=").append(audioclip).toString());
      stopAndPlayClipAt(audioclip, time);
    }
  }

  /**
   * Uses the same 16-bit mapping as startPlayAtPosition, but acts only while a clip is playing or
   * paused.
   */
  public synchronized void jumpToPosition(int position)
  {
    if(playClip == null || state == 0)
    {
      return;
    } else
    {
      long time = ((long)position * duration) >> 16;
      Log.info("Session", "jumpToPosition", (new StringBuffer()).append("time=").append(time).toString());
      seekToTime(time);
      return;
    }
  }

  /**
   * The time is on the clips' shared time base. With several clips, the clip holding it is
   * searched from the last one, and false is returned when none holds it. A single clip has no
   * such check: the target is clamped to its start and played.
   */
  public synchronized boolean seekToRelativeTime(long time, long delta)
  {
    if(!hasClips())
      return false;
    int i = clips.size();
    if(i > 1)
    {
      for(int j = i - 1; j >= 0; j--)
      {
        AudioClip audioclip = (AudioClip)clips.elementAt(j);
        if(audioclip.contains(time))
        {
          // If a clip starting at session offset 3000 and at base time 20000 contains 20500, then
          // a delta of -1000 gives a session time of 2500.
          long sessionTime = clipStartTime(audioclip) + (time - audioclip.getStartTime()) + delta;
          if(sessionTime <= 0L)
          {
            AudioClip audioclip1 = (AudioClip)clips.elementAt(0);
            stopAndPlayClipAt(audioclip1, audioclip1.getStartTime());
          } else
          {
            seekToTime(sessionTime);
          }
          return true;
        }
      }

      return false;
    } else
    {
      time += delta;
      AudioClip audioclip2 = (AudioClip)clips.elementAt(0);
      if(time < audioclip2.getStartTime())
        time = audioclip2.getStartTime();
      stopAndPlayClipAt(audioclip2, time);
      return true;
    }
  }

  /**
   * Unsaved changes, such as bookmarks added during playback, are stored before the annotation is
   * dropped. Pages seen during playback are then committed, which also closes every clip.
   */
  public synchronized void stopPlayback(boolean playRest)
  {
    log("terminatePlayback", null);
    if(dirty)
    {
      log("terminatePlayback", "Saving gridless annotation");
      store();
      annotation = null;
    }
    releasePlayClip();
    commitPages();
    if(playRest)
      playRemainder();
  }

  /**
   * State returns to 0 only when a clip was playing.
   */
  private synchronized void releasePlayClip()
  {
    if(playClip != null)
    {
      playClip.stop();
      playClip = null;
      state = 0;
    }
  }

  /**
   * Ends from a stale clip, or from a clip that is not playing, are ignored. Otherwise the next
   * clip starts, or after the last clip finishSession runs once the monitor has been released.
   */
  public void onClipEnded(AudioClip audioclip)
  {
    boolean finished = false;
    synchronized(this)
    {
      if(audioclip == playClip && state == 2)
      {
        playClip = null;
        state = 0;
        int i = clips.indexOf(audioclip);
        if(i > -1 && i + 1 < clips.size())
          seekToClip(i + 1);
        else
          finished = true;
      }
    }
    if(finished)
      finishSession();
  }

  public void pausePlayback()
  {
    if(state != 2)
      return;
    if(playClip != null)
    {
      // The clip's pause result becomes the paused position that is shown, and it is stored in
      // playOffset.
      long l = playClip.pause();
      state = 1;
      setPlaybackPosition(true, l);
    }
  }

  public void resumePlayback()
  {
    if(state != 1)
      return;
    playClip.resume();
    updatePlaybackState(false);
    state = 2;
  }

  /**
   * The count rises only when the clip accepts the bookmark with a non-negative result.
   * saveBookmarks(-1) refreshes the list without re-attaching. When the replay reports version
   * 0.3, the change time is recorded and the info is stored at once.
   */
  public void addPlaybackBookmark()
  {
    if(playClip != null && state == 2 && playClip.addBookmark() >= 0)
    {
      bookmarkCount = 1 + bookmarkCount;
      saveBookmarks(-1L);
      replay.uiManager.getTimelineHub().getPlaybackWriter().addBookmark();
      dirty = true;
      if(replay.isVersion03())
      {
          replay.setLastChangeTime(SystemConfig.getInternalTime());
          dirty = true;
          store();
      }
    }
  }

  /**
   * endTime becomes positive only after closeRecording or recover finds clips with content.
   */
  public boolean hasContent()
  {
    return endTime > 0L;
  }

  public void deleteStorage()
    throws IOException
  {
    deleteDir(replay.getInternalStorage());
  }

  /**
   * The hash is built from startTime alone, while equals compares committed refs.
   */
  public int hashCode()
  {
    return String.valueOf(startTime).hashCode();
  }

  /**
   * Subtracts each clip's duration until the time falls inside a clip. With durations 3000 and
   * 2000, time 4000 plays the second clip at its start plus 1000. A time at or past the total
   * plays nothing.
   */
  private void seekToTime(long time)
  {
    for(int i = 0; i < clips.size(); i++)
    {
      AudioClip audioclip = (AudioClip)clips.elementAt(i);
      long clipDuration = audioclip.getDuration();
      if(time < clipDuration)
      {
        stopAndPlayClipAt(audioclip, audioclip.getStartTime() + time);
        break;
      }
      time -= clipDuration;
    }
  }

  private void computeDuration()
  {
    duration = 0L;
    if(hasClips())
    {
      for(int i = 0; i < clips.size(); i++)
      {
        AudioClip audioclip = (AudioClip)clips.elementAt(i);
        duration += audioclip.getDuration();
      }
    }
  }

  /**
   * Index 2 gives "audio-2." followed by the replay's audioEncoding.
   */
  private String audioFileName(int index)
  {
    return (new StringBuffer()).append("audio-").append(index).append(".").append(replay.audioEncoding).toString();
  }

  /**
   * The order matters. endTime and duration must be final before store writes them, and the type
   * must be settled before the committed ref copies it. That ref is then built from the final
   * start, end, type, name and timestamp.
   */
  private void closeRecording()
  {
    log("closeRecording", null);
    if(hasClips())
      endTime = ((AudioClip)clips.elementAt(clips.size() - 1)).getEndTime();
    state = 0;
    computeDuration();
    store();
    annotation = null;
    // pageRefs holds the refs collected since the last write, so an empty list means no page was
    // seen while recording.
    if(pageRefs.size() == 0)
      setType(SessionRef.PAPERLESS);
    storePageRefs();
    if(replay.isVersion03())
    {
      log("closerecording", (new StringBuffer()).append("Found paperless and gridless, changelist update to: ").append(SystemConfig.getInternalTime()).toString());
      replay.setLastChangeTime(SystemConfig.getInternalTime());
    }
    committedSession = new SessionRef(startTime, endTime, getType(), getName(), timestamp, replay);
    Log.debug("Session", "closeRecording", (new StringBuffer()).append("NUMBER OF STROKES RECEIVED ").append(strokeCount).toString());
  }

  /**
   * Keeps the committed ref's type in step with the session's.
   */
  protected void setType(byte type)
  {
    super.setType(type);
    if(committedSession != null)
      committedSession.setType(type);
  }

  /**
   * Returns the session's own pageRefs Vector, filled from session.pages. On a read error it holds
   * whatever was read before the failure.
   */
  public Vector loadPageRefs()
  {
    PenletStorage penletstorage = replay.getInternalStorage();
    DataInputStream datainputstream = null;
    String s = getPath("session.pages");
    try
    {
      datainputstream = new DataInputStream(new ReadBuffer(penletstorage.openInputStream(s), 32));
      readPageRefs(datainputstream);
    }
    catch(Exception exception1)
    {
      exception1.printStackTrace();
    }
    finally
    {
      if(datainputstream != null)
        try
        {
          datainputstream.close();
        }
        catch(IOException ioexception) { }
    }
    return pageRefs;
  }

  public boolean hasBookmarks()
  {
    return bookmarkCount > 0;
  }

  public boolean isRecording()
  {
    return state == 2;
  }

  public boolean isSwitchingClip()
  {
    return state == 3;
  }

  public boolean isPaused()
  {
    return state == 1;
  }

  /**
   * Returns true when no page file exists or when any stored page address matches the given
   * ranges. A wrong magic number or version, a read error, or no match returns false.
   */
  private boolean validatePageRefs(Vector ranges)
  {
    PenletStorage penletstorage = replay.getInternalStorage();
    DataInputStream datainputstream = null;
    String path = getPath("session.pages");
    try
    {
      if(!penletstorage.exists(path))
        return true;
      datainputstream = new DataInputStream(new ReadBuffer(penletstorage.openInputStream(path), 32));
      // page reference file header: magic, version, one skipped byte, entry count
      int magic = datainputstream.readUnsignedShort();
      if(magic != 51902)
        return false;
      int fileVersion = datainputstream.readUnsignedByte();
      if(fileVersion != 1)
        return false;
      datainputstream.readUnsignedByte();
      int count = datainputstream.readUnsignedShort();
      do
      {
        if(--count < 0)
          break;
        long pa = datainputstream.readLong();
        if(PageRefParser.matches(pa, ranges))
          return true;
      } while(true);
    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
      return false;
    }
    finally
    {
      if(datainputstream != null)
        try
        {
          datainputstream.close();
        }
        catch(IOException ioexception2) { }
    }
    return false;
  }

  private void commitPages()
  {
    // Page work happens only after onPageChanged has seen a page. A paperless session gets its
    // first page file, becomes a pages session and is registered with the replay. An existing file
    // is merged, because storePageRefs overwrites it.
    if(currentPage != null)
      if(getType() == SessionRef.PAPERLESS)
      {
        storePageRefs();
        setType(SessionRef.PAGES);
        replay.registerSession(committedSession);
      } else
      {
        PenletStorage penletstorage = replay.getInternalStorage();
        DataInputStream datainputstream = null;
        String s = getPath("session.pages");
        try
        {
          // The pending refs are set aside and the list emptied, so the file's refs load first.
          // The pending refs then follow, and the rewrite keeps both.
          Object aobj[] = new Object[pageRefs.size()];
          pageRefs.copyInto(aobj);
          pageRefs.removeAllElements();
          datainputstream = new DataInputStream(new ReadBuffer(penletstorage.openInputStream(s), 32));
          readPageRefs(datainputstream);
          for(int i = 0; i < aobj.length; i++)
            pageRefs.addElement(aobj[i]);

          storePageRefs();
        }
        catch(Exception exception1)
        {
          exception1.printStackTrace();
        }
        finally
        {
          if(datainputstream != null)
            try
            {
              datainputstream.close();
            }
            catch(IOException ioexception) { }
        }
      }
    // Runs whether or not any page was seen, so every clip is closed at the end.
    finalizeClips();
  }

  /**
   * The file index equals the number of clips already kept. Status 0 means the clip started. The
   * first clip marks the writer as started and sets mode 0, while later clips mark it as
   * continued. Any other status clears recordingClip, which makes startRecord and restartRecording
   * return false.
   */
  private void createRecording()
  {
    String fileName = audioFileName(clips.size());
    recordingClip = new AudioClip(this, fileName);
    TimelineHub timelinehub = replay.uiManager.getTimelineHub();
    replay.getContext().hideMuteWarning();
    byte status = recordingClip.startRecording();
    if(status == 0)
    {
      if(replay.isVersion03())
      {
          long time = SystemConfig.getInternalTime();
          log("createRecording", "Recording started update changelist: "+time);
          replay.setLastChangeTime(time);
      }
    	state = 2;
      RecordWriter recordwriter = timelinehub.getRecordWriter();
      if(clips.size() > 0)
      {
        recordwriter.markContinued();
        timelinehub.commit(recordwriter);
      } else
      {
        recordwriter.markStarted();
        timelinehub.setMode(0);
      }
    } else
    {
      if(status == 1)
        timelinehub.setMode(6);
      Log.error("Session", "createRecording", (new StringBuffer()).append("Unable to start recording for ").append(fileName).append(" status=").append(status).toString());
      recordingClip = null;
    }
  }

  private boolean hasClips()
  {
    return clips != null && clips.size() > 0;
  }

  /**
   * The clip plays from its beginning. Only the first clip also resumes the timeline writer.
   */
  private void seekToClip(int index)
  {
    playClip = (AudioClip)clips.elementAt(index);
    if(playClip.startPlayback())
    {
      state = 2;
      if(index == 0)
        updatePlaybackState(false);
    } else
    {
      resetPlaybackState();
    }
  }

  /**
   * oldState is read after releasePlayClip, which resets a playing session to 0. State 3 marks the
   * switch until ClipJumpTask, run through the replay's password check, starts the clip.
   */
  private void stopAndPlayClipAt(AudioClip audioclip, long time)
  {
    Log.info("Session", "stopAndPlayClipAt", (new StringBuffer()).append(audioclip).append(" time=").append(time).toString());
    releasePlayClip();
    int oldState = state;
    state = 3;
    ClipJumpTask clipplayrequest = new ClipJumpTask(this, audioclip, time, oldState);
    replay.runAfterPasswordCheck(clipplayrequest, this, oldState);
  }

  /**
   * A non-negative position first attaches the writer to this session with its duration. A value
   * of -1 only replaces the bookmark list.
   */
  void saveBookmarks(long position)
  {
    PlaybackWriter playbackwriter = replay.uiManager.getTimelineHub().getPlaybackWriter();
    if(position >= 0L)
      playbackwriter.attach(duration, this);
    long al[] = getAllBookmarks();
    playbackwriter.setBookmarks(al);
  }

  /**
   * Converts clip-relative bookmarks into session times by adding the durations of the earlier
   * clips. A first clip 3000 long with a bookmark at 1000, followed by a clip with one at 500,
   * gives [1000, 3500]. The array is sized by bookmarkCount, so that count must equal the clips'
   * total.
   */
  private long[] getAllBookmarks()
  {
    if(bookmarkCount > 0)
    {
      long all[] = new long[bookmarkCount];
      long clipStart = 0L;
      int index = 0;
      for(int j = 0; j < clips.size(); j++)
      {
        AudioClip audioclip = (AudioClip)clips.elementAt(j);
        int clipBookmarks[] = audioclip.getBookmarks();
        int count = audioclip.getBookmarkCount();
        for(int k = 0; k < count; k++)
        {
          all[index] = (long)clipBookmarks[k] + clipStart;
          Log.debug("Session", "getAllBookmarks", (new StringBuffer()).append(index).append(" ").append(all[index]).append(" clip.bookmark=").append(clipBookmarks[k]).toString());
          index++;
        }

        clipStart += audioclip.getDuration();
      }

      return all;
    } else
    {
      return null;
    }
  }

  /**
   * Ignored in state 0. Every call counts as a stroke, but only a change of page is tracked.
   * Setting currentPage also lets commitPages write page refs.
   */
  public void onPageChanged(PageInstance pageinstance, long time)
  {
    if(state == 0)
      return;
    strokeCount = 1 + strokeCount;
    if(!pageinstance.equals(currentPage))
    {
      currentPage = pageinstance;
      notifyPageChanged(pageinstance, time);
    }
  }

  public void notifyPageChanged(PageInstance pageinstance, long time)
  {
    super.trackPage(pageinstance, time);
  }

  public void seekClipToPosition(int position)
  {
    if(playClip != null)
      playClip.seek(position);
  }

  /**
   * Counted only while a clip records and accepts the bookmark. When the replay reports version
   * 0.3, the change time is recorded and the session is marked dirty.
   */
  public synchronized void addRecordingBookmark(long time)
  {
    if(recordingClip != null && state == 2 && recordingClip.addBookmarkAt(time) >= 0)
    {
      replay.uiManager.getTimelineHub().getRecordWriter().addBookmark();
      bookmarkCount = 1 + bookmarkCount;
      if(replay.isVersion03()) {
    	  replay.setLastChangeTime(SystemConfig.getInternalTime()); 
    	  dirty = true;
      }
    }
  }

  /**
   * Returns -1 when no clip is playing.
   */
  public long getClipPosition()
  {
    long l = -1L;
    if(playClip != null)
      l = playClip.getPosition();
    return l;
  }

  /**
   * Files are sent under "<documentId>/sessions/PRS-<hex start>/", where the document id comes
   * from the first page ref, or is "0". A 0.3 receiver gets session.info as stored. Others get a
   * freshly written format-2 copy sent under the same name. The page file is skipped for id "0".
   * Every clip's audio file is sent, and its bookmark file when it has bookmarks.
   */
  public void sendDirtyFiles(DataSender datasender, long since, String returnVersion, Vector ranges)
    throws IOException
  {
    String documentId =  readFirstDocumentId();
    String path = getSessionPath(documentId);
    if(returnVersion.equalsIgnoreCase("0.3")) {
    	sendFileTo(since, datasender, path, "session.info", ranges);
 
    }
    else {
    	storeVersion02();
    	sendFile(since, datasender, path, "session.info", "02SessionInfo", ranges);
    }
    if(!documentId.equals("0"))
      sendFileTo(since, datasender, path, "session.pages", ranges);
    int i = clips.size();
    for(int j = 0; j < i; j++)
    {
      AudioClip audioclip = (AudioClip)clips.elementAt(j);
      sendFileTo(since, datasender, path, audioclip.getFileName(), ranges);
      if(audioclip.getBookmarkCount() > 0)
        sendFileTo(since, datasender, path, audioclip.getBookmarkFileName(), ranges);
    }

  }

  /**
   * Sends only files modified at or after the last sync time since. With a page list, a file is
   * sent only if the session's page file matches one of those pages. The target is dir + name even
   * when the source is the alternate file.
   */
  private void sendFile(long since, DataSender datasender, String dir, String name, String subdir, Vector ranges)
  {
    String target = (new StringBuffer()).append(dir).append(name).toString();
    String source;
    boolean matches;
    long modified;
    if(subdir == null)
      source = getPath(name);
    else
      source = getPathIn(name, subdir);
    try
    {
      modified = replay.getInternalStorage().getModifiedTime(source);
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
      Log.debug("Session", "synchronize", (new StringBuffer()).append(source).append(": could not get modified time, skipping").toString());
      return;
    }
    if(modified >= since)
    {
      log("synchronize", (new StringBuffer()).append("DirtyFile: ").append(source).append(" modified=").append(modified).append(", lastSyncTime=").append(since).toString());
      if(ranges != null)
        matches = validatePageRefs(ranges);
      else
        matches = true;
      if(matches)
      {
        log("synchronize", (new StringBuffer()).append("Attaching: target=").append(target).append(", source=").append(source).toString());
        datasender.sendDataFile(target, source);
      }
    }
  }

  private void sendFileTo(long since, DataSender datasender, String dir, String name, Vector ranges)
  {
    sendFile(since, datasender, dir, name, null, ranges);
  }

  /**
   * The elapsed time in the playing clip plus the durations of the clips before it, or -1 when
   * nothing is playing.
   */
  public long getSessionTime()
  {
    long l = -1L;
    if(playClip != null)
    {
      l = playClip.getElapsed();
      if(l >= 0L && clips.indexOf(playClip) != 0)
        l += clipStartTime(playClip);
    }
    return l;
  }

  /**
   * Defined only in state 1. During playback it is the clip's start plus playOffset. In a paused
   * recording with no playing clip, it is the end of the last clip.
   */
  public long getPauseTime()
  {
    if(state != 1)
      return -1L;
    long l = -1L;
    if(playClip != null)
    {
      l = playClip.getStartTime() + playOffset;
    } else
    {
      int i = clips.size();
      if(i > 0)
        l = ((AudioClip)clips.elementAt(i - 1)).getEndTime();
    }
    return l;
  }

  /**
   * Document id "0" gives "0/sessions/PRS-" followed by startTime in hex and a slash.
   */
  private String getSessionPath(String documentId)
  {
    return (new StringBuffer()).append(documentId).append("/").append("sessions").append("/").append("PRS-").append(HexFormat.toHex(startTime)).append("/").toString();
  }

  /**
   * Returns "0" when the page file is missing, holds no readable ref, or fails to read.
   */
  private String readFirstDocumentId()
  {
    PenletStorage penletstorage = replay.getInternalStorage();
    String s = getPath("session.pages");
    DataInputStream datainputstream = null;
    try
    {
      if(!penletstorage.exists(s))
        return "0";
      datainputstream = new DataInputStream(new ReadBuffer(penletstorage.openInputStream(s), 32));
      // The first ref follows the header: magic, version, reserved byte and count.
      datainputstream.skipBytes(6);
      PageRef pageref = readPageRef(datainputstream, (byte)1);
      if(pageref == null)
        return "0";
      return pageref.getDocumentId();
    }
    catch(IOException ioexception)
    {
      ioexception.printStackTrace();
      return "0";
    }
    finally
    {
      if(datainputstream != null)
        try
        {
          datainputstream.close();
        }
        catch(IOException ioexception1)
        {
          ioexception1.printStackTrace();
        }
    }
  }

  protected byte detectType()
  {
    return detectType(replay.getInternalStorage());
  }

  /**
   * Close errors are printed and the loop goes on, so one bad clip does not leave the others open.
   */
  public void finalizeClips()
  {
    int i = clips.size();
    for(int j = 0; j < i; j++)
    {
      AudioClip audioclip = (AudioClip)clips.elementAt(j);
      try
      {
        audioclip.close();
      }
      catch(IOException ioexception)
      {
        ioexception.printStackTrace();
      }
    }

  }

  /**
   * Each clip read from the info stream becomes an AudioClip bound to this session, read in the
   * given format.
   */
  protected ClipInfo readClip(DataInputStream datainputstream, byte byte0)
  {
    return new AudioClip(this, datainputstream, byte0);
  }

  String describeConfig()
  {
    SystemConfig systemconfig = replay.getContext().getSystemConfiguration();
    ConfigDescriber configdescriber = new ConfigDescriber(systemconfig);
    return configdescriber.toString();
  }

  /**
   * Also renames the committed ref and marks the session dirty, so the next store saves the name.
   */
  public void setName(String name)
  {
    super.setName(name);
    if(committedSession != null)
      committedSession.setName(name);
    dirty = true;
  }

  /**
   * Removes every ref to copy of document guid. If none remain, deleteSession deletes the whole
   * session. Otherwise the session becomes paperless, is unregistered and loses its page file. Open and
   * read errors propagate.
   */
  public void removePageRef(String guid, int copy, boolean deleteSession)
    throws IOException
  {
    boolean removed = false;
    PenletStorage penletstorage = replay.getInternalStorage();
    String path = getPath("session.pages");
    DataInputStream datainputstream = null;
    Vector kept;
    try
    {
      datainputstream = new DataInputStream(new ReadBuffer(penletstorage.openInputStream(path), 32));
      readPageRefs(datainputstream);
      kept = new Vector();
      for(int j = 0; j < pageRefs.size(); j++)
      {
        PageRef pageref = (PageRef)pageRefs.elementAt(j);
        if(!pageref.getDocumentId().equals(guid) || pageref.getCopy() != copy)
          kept.addElement(pageref);
      }

      if(kept.size() != pageRefs.size())
        removed = true;
      pageRefs.removeAllElements();
      pageRefs = kept;
    }
    finally
    {
      if(datainputstream != null)
        try
        {
          datainputstream.close();
        }
        catch(IOException ioexception1) { }
    }
    // When refs remain but none matched, the list is cleared without a rewrite. Only a real
    // removal rewrites the file.
    if(pageRefs.size() == 0)
      if(deleteSession)
      {
        replay.deleteSession(this);
      } else
      {
        setType(SessionRef.PAPERLESS);
        replay.unregisterSession(committedSession);
        penletstorage.delete(path);
      }
    else
    if(removed)
      storePageRefs();
    else
      pageRefs.removeAllElements();
    // Clearing currentPage keeps commitPages from writing refs until a new page is seen.
    currentPage = null;
  }

  /**
   * Requires a committed ref on this session, so a session that has none is not equal even to
   * itself.
   */
  public boolean equals(Object obj)
  {
    boolean equal = false;
    if(obj instanceof RecordingSession)
    {
      RecordingSession recordingsession = (RecordingSession)obj;
      if(committedSession != null && committedSession.equals(recordingsession.committedSession))
        equal = true;
    }
    return equal;
  }

  /**
   * Uses the user calendar and formatter style 2 to build the default session name.
   */
  private String formatCreationDate()
  {
    SystemConfig systemconfig = replay.getContext().getSystemConfiguration();
    Calendar calendar = systemconfig.getUserCalendar();
    Formatter formatter = Formatter.getFormatter();
    return formatter.formatDateTime(calendar, 2);
  }


  private int strokeCount = 0;
  /**
   * Per the is* methods: 1 is paused, 2 is a clip recording or playing, and 3 is a pending clip
   * switch. Most methods test for 0 before starting or seeking.
   */
  int state;
  private AudioClip recordingClip;
  AudioClip playClip;
  public GridlessAnnotation annotation;
  private PageInstance currentPage;
  /**
   * The last position sent to the playback writer. startPlayAtTime and getPauseTime build on it.
   */
  private long playOffset;
  private String startTimestamp;
  /**
   * Built by closeRecording or set by restoreFrom. setName and setType keep it in step, and equals
   * compares it.
   */
  private SessionRef committedSession;


}
