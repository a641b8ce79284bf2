/*
 * Records audio sessions while strokes written on paper are logged into per-page time grids, and
 * plays a session back when a stroke is tapped, seeking to the time it was written. The mode field
 * (0 idle, 1 recording, 2 playback) and currentSession hold the shared state. Stroke, pen-tip,
 * menu, system-event and remote-request callbacks all branch on them, and the synchronized control
 * methods change them together. initApp must run first: it builds the UI and menu handlers, the
 * auto-save timer, the storage directories and the plugins, and starts loading the session list on
 * a background thread. activateApp and deactivateApp bracket each foreground use, and destroyApp
 * saves grids and the session list. Remote calls through getAppData and executeCommand send grids
 * and session info in format 0.2 or 0.3, convert sessions between those formats, and manage
 * sessions, verbose logging and the password.
 */
package com.belravan.paperreplay;

import com.belravan.afp.Document;
import com.belravan.afp.PageAddress;
import com.belravan.afp.PageInstance;
import com.belravan.afp.PropertyCollection;
import com.belravan.afp.Scale;
import com.belravan.configuration.Config;
import com.belravan.configuration.SystemConfig;
import com.belravan.display.BrowseList;
import com.belravan.display.Display;
import com.belravan.event.MenuEvent;
import com.belravan.event.MenuEventListener;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.RequestListener;
import com.belravan.event.StrokeListener;
import com.belravan.event.SystemEvent;
import com.belravan.event.SystemEventListener;
import com.belravan.geom.Point;
import com.belravan.geom.Rectangle;
import com.belravan.geom.Stroke;
import com.belravan.i18n.ResourceBundle;
import com.belravan.penlet.Command;
import com.belravan.penlet.DataReceiver;
import com.belravan.penlet.DataSender;
import com.belravan.penlet.Penlet;
import com.belravan.penlet.PenletPlugin;
import com.belravan.penlet.PenletStateChangeException;
import com.belravan.penlet.PluginListener;
import com.belravan.penlet.Region;
import com.belravan.penlet.RegionCollection;
import com.belravan.penlet.Remote;
import com.belravan.storage.LSSync;
import com.belravan.storage.PenletStorage;
import com.belravan.storage.StrokeStorage;
import com.belravan.ui.ScrollLabel;
import com.belravan.util.InactivityTimer;
import com.belravan.util.Tokenizer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import app.session.GridFlushTask;
import app.session.PasswordCheckListener;
import app.session.SyncInactivityTimer;
import app.session.RecordingSession;
import app.session.SessionList;
import app.session.SessionRef;
import app.session.UiManager;
import app.session.GridlessAnnotation;
import app.session.PageRef;
import app.session.PlaybackTiming;
import app.session.BrowsePlugin;
import app.session.ReplayPlugin;
import app.session.SyncPlugin;
import app.session.StatusPlugin;
import app.session.PageRefParser;
import app.session.HexFormat;
import app.session.Trace;
import app.session.Log;
import app.session.MenuHandler;
import app.session.AutoSaver;
import app.session.PageGrid;
import app.session.BrowseItem;

public class PaperReplay extends Penlet implements MenuEventListener, PaperListener, PenTipListener, RequestListener,
		StrokeListener, SystemEventListener, Remote {
	/**
	 * Static version string for newly written session info, compared case-insensitively by
	 * isVersion03; only the setSessionInfoSaveVersion command changes it, and only to "0.2" or
	 * "0.3".
	 */
	public static String saveInfoVersion = "0.3";
	/**
	 * Set from the VERBOSE_KEY property by loadProperties and by the enable and disable verbose
	 * logging commands; logVerbose drops every message while it is false.
	 */
	public static boolean verboseLogging;

	/**
	 * Sleeps for time milliseconds; an interruption only ends the sleep early and is otherwise
	 * ignored.
	 */
	public static void sleep(long time) {
		try {
			Thread.sleep(time);
		} catch (InterruptedException ex) {
		}
	}

	public MenuHandler getMenuHandler() { return menuHandler; }
	/**
	 * Blocks the caller until the session list's background load has finished, by delegating to
	 * its waitForLoad.
	 */
	public void waitForSessions() { sessionManager.waitForLoad(); }
	public void setPasswordValid(boolean valid) { passwordValid = valid; }
	public boolean isPasswordValid() { return passwordValid; }

	public static void logReplay(String method, String string) {
		logVerbose("PaperReplay", method, string);
	}

	public static void logVerbose(String tag, String method, String string) {
		if (verboseLogging) {
			// Only reached when verbose logging is on, so callers can log freely without checking
			// the flag.
			Log.log(300, tag, method, string);
		}
	}

	// 0 = idle, 1 = recording, 2 = playback
	public int mode;
	/**
	 * May be non-null while mode is 0: it is the selected session that the seek, jump, pause and
	 * toggle methods can start playing from idle; it is set to null when the session is deleted or
	 * all sessions are cleared.
	 */
	public RecordingSession currentSession;
	/**
	 * Taken from uiManager in initApp and registered there as a pen-tip, paper and region
	 * enter/exit listener; destroyApp removes it from all three, and getUiState reads its state.
	 */
	private PlaybackTiming penTipHandler;
	public UiManager uiManager;
	/**
	 * Grid of the page most recently written on or loaded; createGrid and getGrid return it
	 * whenever the requested page matches, and onNewPage saves it if modified before dropping it.
	 */
	private PageGrid currentGrid;

	/**
	 * Never reassigned in this class; together with a missing CONVERTED_KEY property it makes
	 * initApp run the 0.2 to 0.3 session conversion.
	 */
	private boolean autoConvert = true;

	/**
	 * Milliseconds of lead-in for a tap seek, passed as a negative latency to seekToRelativeTime
	 * when latencyEnabled is set; defaults to 5000 and is replaced by the latency.playback.index
	 * configuration value when that reads without error.
	 */
	private long indexLatency;
	/**
	 * Defaults to 2000 milliseconds; initApp replaces it with latency.playback.bookmark when that
	 * configuration value can be read.
	 */
	public long bookmarkLatency;
	/**
	 * Read from the audio.encoding configuration value in initApp, falling back to "wav" when the
	 * value is absent.
	 */
	public String audioEncoding;
	/**
	 * Format version used by getAppData; loadProperties sets it to "0.2", a request's
	 * returnVersion parameter can switch it to "0.3" for one call, and getAppData resets it to
	 * "0.2" when it finishes.
	 */
	private String returnVersion;

	/**
	 * Reread from the system configuration on every activateApp that is not a sync activation;
	 * when false, tap seeks use a latency of zero.
	 */
	private boolean latencyEnabled = true;

	/**
	 * Tap capture state: -1 means no tap is pending, Integer.MIN_VALUE means penUp has armed
	 * capture for singleTap, and any value of zero or more is a recorded tap position that
	 * isAnnotation treats as pending.
	 */
	private int tapX = -1;
	private int tapY = -1;
	/**
	 * Distance in Scale's units from config tap.distance in inches (default 0.5), within which a
	 * tap near the previous stroke's centre counts as part of that stroke.
	 */
	private int tapDistance;
	/**
	 * Window in milliseconds (config tap.time, default 1000) after the previous stroke during
	 * which a tap may still belong to it.
	 */
	private long tapTime;
	/**
	 * Time and bounding box of the previous stroke, kept by isAnnotation to judge whether the next
	 * tap belongs to that stroke.
	 */
	private long lastStrokeTime;
	private Rectangle tapBounds;
	/**
	 * Long.MIN_VALUE marks that no change time is known; recordGridlessStroke updates it on each
	 * written stroke, loadProperties restores it from the property store, and it is stored back on
	 * deactivation and destruction.
	 */
	private long lastChangeTime = Long.MIN_VALUE;

	/**
	 * Created in initApp; each stroke added to a grid marks it changed, and it is reset whenever a
	 * session ends and the pen returns to idle.
	 */
	private AutoSaver autoSaveTimer;

	public int indicator = -1;

	/**
	 * Opened lazily from CONFIG_FILE_NAME by whichever method needs it first; it can stay null
	 * when opening fails, so every user checks it before use.
	 */
	private PropertyCollection properties;

	private final String CONFIG_FILE_NAME = "PaperReplaySys.xml";
	/**
	 * Numeric keys into the property collection: VERBOSE_KEY holds "true" or "false",
	 * CHANGE_LIST_KEY holds a decimal time, and CONVERTED_KEY is present once no 0.2 sessions
	 * remain.
	 */
	private final long VERBOSE_KEY = 100L;
	private final long CHANGE_LIST_KEY = 300L;
	private final long CONVERTED_KEY = 500L;
	private final String trueValue = "true";

	private BrowsePlugin browsePlugin;
	private ReplayPlugin replayPlugin;
	private SyncPlugin syncPlugin;
	private StatusPlugin statusPlugin;

	SystemConfig systemConfig;
	/**
	 * Set true when activateApp is given "play" as its first argument, false on other default
	 * activations.
	 */
	public boolean playRequested;

	/**
	 * Set when a stroke is written during playback or idle while the session is not paused;
	 * syncIfNeeded consumes it to force a single sync.
	 */
	private boolean syncPending = false;

	private MenuHandler menuHandler;
	private SessionList sessionManager;

	/**
	 * Non-null while the sync screen timer runs; showSyncScreen creates it only when null, and
	 * deactivateApp stops it and sets it back to null.
	 */
	public InactivityTimer syncTimer;

	/**
	 * Set by the user-facing control and activation methods and cleared by showSyncScreen when it
	 * starts a new timer.
	 */
	public boolean interactionPending = false;

	/**
	 * Wall-clock minus internal-clock offset from the last check, plus the last date and time
	 * format codes, where -1 means not yet read; updateTimeFormats compares against them.
	 */
	private long clockOffset;
	private int lastDateFormat = -1;
	private int lastTimeFormat = -1;

	/**
	 * Whether the password has been entered correctly; setPassword clears it when a new password
	 * is stored, and runAfterPasswordCheck skips the prompt while it is true.
	 */
	private boolean passwordValid;

	/** The list index to select next, set when a session is removed. */
	public int selectedIndex = -1;

	/**
	 * Sets idle mode and default latencies; the UI, timers, plugins and storage directories are
	 * all built later in initApp.
	 */
	public PaperReplay() {
		mode = 0;
		currentSession = null;
		indexLatency = 5000L;
		bookmarkLatency = 2000L;
		latencyEnabled = true;
		sessionManager = new SessionList(this);
	}

	/**
	 * In 0.3 mode, dropping the annotation makes the next written stroke create a fresh one for
	 * the new document's page.
	 */
	public void onNewDocument(Document doc, int flags) {
		if (isVersion03() && currentSession != null) {
			currentSession.annotation = null;
		}
	}

	/**
	 * Resets the gridless annotation as onNewDocument does, then swaps the current grid for the
	 * new page's stored grid.
	 */
	public void onNewPage(PageInstance page) {
		if (isVersion03() && currentSession != null) {
			currentSession.annotation = null;
		}
		PenletStorage storage = super.context.getInternalPenletStorage();
		if (currentGrid != null) {
			// Still on the same page, so the grid in memory is kept and nothing is reloaded.
			if (currentGrid.getPage().equals(page)) {
				return;
			} else {
				// Saving before dropping the reference keeps strokes added since the last
				// auto-save from being lost.
				if (currentGrid.isModified())
					currentGrid.save(storage);
				currentGrid = null;
			}
		}
		// If the page has no stored grid, currentGrid stays null until createGrid makes one on the
		// first recorded stroke.
		loadGridFromStorage(page, storage);
	}

	/**
	 * Stops any active session, deletes every session directory from storage, empties the
	 * in-memory list and shows a message.
	 */
	public synchronized void clearSessions() {
		// Stop the session load first, or it can add the removed sessions back.
		sessionManager.abortLoad();
		if (currentSession != null) {
			if (mode != 0) {
				stopActiveSession(true);
			}
			currentSession = null;
		}
		try {
			PenletStorage storage = getInternalStorage();
			// Each entry matching "PRS-*" under sessions is deleted; one that fails to delete is
			// skipped so the rest are still removed.
			for (Enumeration iter = storage.list("sessions", "PRS-*", false); iter
					.hasMoreElements();) {
				if (!storage.delete("sessions/" + iter.nextElement())) {
					// If a directory cannot be deleted, just continue with the
					// next one.
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		// The in-memory list is cleared only after storage, so a partly failed deletion still
		// leaves the list empty.
		sessionManager.clearSessions();
		uiManager.showMessage(8);
	}

	/**
	 * An IOException while checking existence is treated as no stored grid; the result is null
	 * when there is none or the load fails, and a loaded grid also becomes currentGrid.
	 */
	private PageGrid loadGridFromStorage(PageInstance page, PenletStorage storage) {
		boolean exists = false;
		try {
			exists = storage.exists(PageGrid.pathFor(page));
		} catch (IOException ioException) {
		}

		PageGrid grid = null;
		if (exists) {
			// Uses the current region collection, whereas gridFor uses the collection of the given
			// page.
			grid = PageGrid.load(page, storage, super.context.getCurrentRegionCollection());

			if (grid != null) {
				Log.trace("PaperReplay", "loadGrid", "setting current " + grid);
				setCurrentGrid(grid);
			}
		}
		return grid;
	}

	/**
	 * Loads a fresh grid from storage on each call without caching it in currentGrid; returns
	 * null, after logging, when either storage or the page's region collection is missing.
	 */
	public PageGrid gridFor(PageInstance page) {
		PageGrid grid = null;
		PenletStorage storage = getInternalStorage();
		if (storage == null)
			logReplay("getGridInstace", "ERROR: PenletStorage is NULL");

		RegionCollection rc = super.context.getRegionCollection(page);
		if (rc == null)
			logReplay("getGridInstace", "ERROR: RegionCollection is NULL");

		if (rc != null && storage != null) {
			grid = PageGrid.load(page, storage, rc);
		}
		return grid;
	}

	public void doubleTap(long time, int x, int y) {
	}

	public void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	/**
	 * Only positive times are written, so the Long.MIN_VALUE marker for an unknown time is never
	 * persisted.
	 */
	protected void storeChangeListTime(long newTime) {
		if (newTime > 0) {
			if (properties == null) {
				properties = PropertyCollection.getInstance(super.context, CONFIG_FILE_NAME);
			}
			if (properties != null) // Pointless if it didn't properly open.
			{
				properties.setProperty(CHANGE_LIST_KEY, String.valueOf(newTime), true);
				logReplay("storeChangeListTimeToProperty", "Stored time: " + newTime);
			} else {
				Log.error("PaperReplay", "storeChangeListTimeToProperty", "Bad property collection!");
			}
		}
	}

	/**
	 * Returns the stored change time when it is positive, otherwise Long.MIN_VALUE, which is also
	 * returned when the property is absent or the collection cannot be opened.
	 */
	protected long loadChangeListTime() {
		logReplay("loadChangeListTimeFromProperty", "Entry point");
		if (properties == null)
		{
			properties = PropertyCollection.getInstance(super.context, CONFIG_FILE_NAME);
		}

		if (properties != null) {
			String string = properties.getProperty(CHANGE_LIST_KEY);

			if (string != null) {
				logReplay("loadChangeListTimeFromProperty", "Found string: " + string);

				long time = Long.parseLong(string);
				if (time > 0) {
					logReplay("loadChangeListTimeFromProperty", "Loaded time: " + time);
					return time;
				}
			}

		} else {
			Log.error("PaperReplay", "loadChangeListTimeFromProperty", "Bad property collection!");
		}
		return Long.MIN_VALUE;
	}

	/**
	 * From playback it first stops the session, which leaves mode 0 so the idle branch below then
	 * starts a new recording in the same call.
	 */
	public synchronized void startRecording(boolean showUI) {
		interactionPending = true;
		// Already in record mode: a session that is not actively recording is handed to
		// togglePlayback, which acts on its state; nothing new is created.
		if (mode == 1) {
			if (!currentSession.isRecording()) {
				togglePlayback(showUI);
			}
			return;
		}
		if (mode == 2) {
			stopActiveSession(true);
		}
		if (mode == 0) {
			// A running sync is aborted before the new recording begins.
			if (LSSync.isSyncing())
				LSSync.abort();
			// The start's session load must not find the new folder without its info and delete it.
			sessionManager.waitForLoad();

			// currentSession is replaced even if startRecord fails below; mode then stays 0 with
			// the new session selected.
			currentSession = RecordingSession.create(this);

			super.context.hideMuteWarning();

			if (currentSession.startRecord()) {
				LSSync.setRecordingPaused(false);
				mode = 1;
			}
		}
	}

	/**
	 * Passes quitPlaying false, so from idle with a selected session this starts playback instead
	 * of stopping anything.
	 */
	public synchronized void stopSession() {
		stopActiveSession(false);
	}

	/**
	 * Every path but playing from idle ends idle with the auto-save timer reset, so this must not
	 * run before initApp creates the timer. A finished recording is added to the list and synced
	 * at once. Ended playback syncs only if an annotation set syncPending. When idle with
	 * quitPlaying false, the current session is played instead, and returns in playback mode.
	 */
	private void stopActiveSession(boolean quitPlaying) {
		// Recording is unpaused for the sync layer on every path, including the branch that starts
		// playback.
		LSSync.setRecordingPaused(false);
		if (mode == 1) {
			logReplay("stopTapped", "about to call terminate recording");
			currentSession.stopRecording();
			// The finished session is added to the list before the sync is started, so the sync
			// can include it.
			sessionManager.add(currentSession.getRecordedSession());
			LSSync.sync();
			showSyncScreen();
		} else if (mode == 2) {
			logReplay("stopTapped", "about to call terminate playback");
			// The flag passed is the inverse of quitPlaying: an ordinary stop passes true, a quit
			// passes false.
			currentSession.stopPlayback(!quitPlaying);
			syncIfNeeded();
		} else if (currentSession != null && !quitPlaying) {
			currentSession.startPlayback();
			return;
		}
		// Reached after ending a recording or a playback, or when there is nothing to play; all of
		// these end idle.
		mode = 0;
		autoSaveTimer.reset();
	}

	/**
	 * Marking the menu item as selected stops onPlaybackCompleted from seeking the session to its
	 * end.
	 */
	public void selectBrowseItem(BrowseList.Item item) {
		interactionPending = true;
		menuHandler.itemSelected = true;
		menuHandler.select((BrowseItem) item);
	}

	/**
	 * Reads one UTF string from the message; only "stoprecord", matched ignoring case and only in
	 * record mode, has an effect, and the reply is always null.
	 */
	public byte[] onRequest(byte[] message) {
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(message));
		try {
			String appCommand = dis.readUTF();
			if (mode == 1 && "stoprecord".equalsIgnoreCase(appCommand)) {
				// This path ends the recording and lists it like stopActiveSession but starts no
				// sync and shows no sync screen.
				currentSession.terminateRecording(false);
				sessionManager.add(currentSession.getRecordedSession());
				mode = 0;
				autoSaveTimer.reset();
			}
		} catch (IOException x) {
			Log.error("PaperReplay", "onRequest", "Bad UTF string");
		}
		return null;
	}

	/**
	 * In playback it jumps by -delta, e.g. delta 5000 calls jumpTo(-5000); from idle with a
	 * session it enters playback and starts at that offset; returns the session time, or -1 when
	 * there is nothing to seek.
	 */
	public synchronized long seekBackward(long delta) {
		interactionPending = true;
		if (mode == 2) {
			currentSession.jumpTo(-delta);
			return currentSession.getSessionTime();
		}
		if (mode == 0 && currentSession != null) {
			enterPlayback();
			currentSession.startPlayAtTime(-delta);
			return currentSession.getSessionTime();

		} else
			return -1;
	}

	/**
	 * Unlike seekBackward, the idle path starts play first and enters playback mode only when the
	 * resulting session time is zero or more; the time is returned either way.
	 */
	public synchronized long seekForward(long delta) {
		interactionPending = true;
		if (mode == 2) {
			currentSession.jumpTo(delta);
			return currentSession.getSessionTime();
		}
		if (mode == 0 && currentSession != null) {
			currentSession.startPlayAtTime(delta);
			long time = currentSession.getSessionTime();
			if (time >= 0) {
				enterPlayback();
			}
			return time;

		} else
			return -1;
	}

	/**
	 * Only the playback path clamps: a position of 70000 becomes 65534, while the idle path passes
	 * pos through unchanged.
	 */
	public synchronized void setPosition(int pos) {
		interactionPending = true;
		if (mode == 2) {
			if (pos >= 65535)
				pos = 65534;
			currentSession.jumpToPosition(pos);
		} else if (mode == 0 && currentSession != null) {
			enterPlayback();
			currentSession.startPlayAtPosition(pos);
		}
	}

	/**
	 * Does not set interactionPending itself; jumpByPage sets it.
	 */
	public synchronized void jumpNext() {
		jumpByPage(true);
	}

	public synchronized void jumpPrevious() {
		interactionPending = true;
		jumpByPage(false);
	}

	/**
	 * In playback moves to the next or previous bookmark; from idle enters playback at a clip
	 * boundary when the session has bookmarks.
	 */
	private void jumpByPage(boolean forward) {
		interactionPending = true;
		if (mode == 2) {
			currentSession.jumpToBookmark(forward);
		} else if (mode == 0 && currentSession != null) {
			// Without bookmarks there is no boundary to jump to, so playback starts silently from
			// the start.
			if (currentSession.hasBookmarks()) {
				enterPlayback();
				currentSession.jumpToClipBoundary(forward);
			} else
				currentSession.startPlaybackSilently();
		}
	}

	/**
	 * One pen action serves three purposes by mode: a bookmark at the current internal time while
	 * recording, a playback bookmark while playing, and a silent start when idle with a session.
	 */
	public synchronized void pauseTapped() {
		interactionPending = true;
		if (mode == 1) {
			currentSession.addRecordingBookmark(SystemConfig.getInternalTime());
		} else if (mode == 2) {
			currentSession.addPlaybackBookmark();
		} else if (currentSession != null) {
			currentSession.startPlaybackSilently();
		}
	}

	/**
	 * @see RecordingSession#restartRecording(
	 * boolean) restartRecording
	 * @see RecordingSession#pauseRecording(
	 * boolean) pauseRecording
	 */
	public synchronized void togglePlayback(boolean showUI) {
		// session states: 2 and 1
		if (mode == 2) {
			// In playback, state 2 pauses and state 1 resumes; any other state is left alone.
			int state = currentSession.getState();
			if (state == 2) {
				currentSession.pausePlayback();
			} else if (state == 1) {
				currentSession.resumePlayback();
			}
		} else if (mode == 1) {
			int state = currentSession.getState();
			if (state == 2) {
				currentSession.pauseRecording(showUI);
			} else if (state == 1 && !currentSession.hasContent()) {
				currentSession.restartRecording(showUI);
			}
		} else if (currentSession != null) {
			currentSession.startPlaybackSilently();
		}

	}

	public void dismissMenu() {
		menuHandler.dismiss();
	}

	public boolean handleMenuEvent(MenuEvent evt) {
		interactionPending = true;
		return menuHandler.handle(evt);
	}

	/**
	 * Passes useAlt false, so the annotation start time is the stroke time itself.
	 */
	public void recordStroke(PageInstance page, Stroke s, long time) {
		recordGridlessStroke(page, s, time, 0L, false);
	}

	/**
	 * Requires a non-null currentSession. While it is paused nothing is recorded; otherwise
	 * lastChangeTime and the pending flag are set and the page's annotation is created on first
	 * use.
	 */
	public void recordGridlessStroke(PageInstance page, Stroke s, long time, long altTime, boolean useAlt) {
		if (currentSession.isPaused()) {
			logReplay("addGridlessData", "current session is onHold, no gridless entry for you!");
		} else {
			// only write if the session is not on hold
			lastChangeTime = time;
			currentSession.annotationPending = true;
			if (null == currentSession.annotation) {
				// no annotation yet for this page: create it and set its times
				currentSession.annotation = currentSession.createAnnotation(page.getPage(),
						page.getDocument().getGUID(), (byte) page.getCopy());
				// The start time is altTime when useAlt is set, while first-stroke and end times
				// always use time.
				long startTime = time;
				if (useAlt)
					startTime = altTime;
				currentSession.annotation.setStartTime(startTime);
				currentSession.annotation.setFirstStrokeTime(time);
				currentSession.annotation.setEndTime(time);
			}
			// write the annotation end time
			long endTime = s.getEndTime(time);
			currentSession.annotation.setEndTime(endTime);
		}
	}

	/**
	 * Strokes in areas 2 to 18 are ignored. In record mode a paused session records at its pause
	 * time, a session neither paused nor recording ignores the stroke, and a recording session
	 * uses the stroke time; other modes go to handleStrokeInPlay.
	 */
	public void strokeCreated(long time, Region region, PageInstance page) {
		int areaId = region.getAreaId();
		if (2 <= areaId && areaId <= 18)
			return;

		interactionPending = true;
		// Fetches the finished stroke for this time from the page's stroke storage.
		Stroke s = new StrokeStorage(page).getStroke(time);

		long relativeTime;
		boolean bookmarkOnly = true;
		if (mode == 1) {
			if (currentSession.isPaused()) {
				relativeTime = currentSession.getPauseTime();
				bookmarkOnly = false;
			} else if (!currentSession.isRecording())
				return;
			else {
				relativeTime = time;
			}
			// bookmarkOnly is false only when the stroke arrived during a pause.
			recordStrokeOnGrid(relativeTime, page, s, bookmarkOnly);
			if (isVersion03()) {
				recordStroke(page, s, relativeTime);
			}
		} else {
			handleStrokeInPlay(time, page, s);
		}
	}

	/**
	 * When isAnnotation reports a pending tap that is not part of the previous stroke, the tap
	 * position is looked up on the page grid and playback seeks there; otherwise the stroke is
	 * written onto the grid as an annotation of the current session.
	 */
	private void handleStrokeInPlay(long time, PageInstance page, Stroke s) {
		if (isAnnotation(s, time)) {
			// The tap coordinates are consumed here so the same tap cannot trigger a second seek.
			long timeStamp = timeAt(page, tapX, tapY);
			tapX = -1;
			tapY = -1;
			// timeAt returns Integer.MIN_VALUE when the page has no grid. A timestamp equal to
			// it is ignored, so the stroke neither seeks nor records.
			if (timeStamp != Integer.MIN_VALUE) {
				// A time inside the current session seeks within it, entering playback from idle;
				// any other time looks for the session that contains it.
				if (currentSession != null && currentSession.containsTime(timeStamp)) {
					if (mode == 0) {
						enterPlayback();
					}
					long latency = 0;
					if (latencyEnabled) {
						// With indexLatency 5000 this passes -5000 as the latency.
						latency = -indexLatency;
					}
					if (!currentSession.seekToRelativeTime(timeStamp, latency)) {
						// A failed seek drops the pen back to idle.
						resetMode(true);
					}
				} else {
					switchSessionAt(timeStamp);
				}
			}
		} else {
			Log.debug("PaperReplay", "strokeCreatedInPlayOrReadyMode:", "Stroke is annotation");
			long relativeTime;
			boolean bookmarkOnly = true;
			if (currentSession != null) {
				// -1 marks no usable time; it stays so when the session is neither paused nor
				// recording, and the stroke is then not recorded.
				relativeTime = -1;
				if (currentSession.isPaused()) {
					relativeTime = currentSession.getPauseTime();
					bookmarkOnly = false;
				} else {
					// Any stroke while the session is not paused requests a sync once playback
					// ends or is stopped.
					syncPending = true;
					Log.debug("PaperReplay", "strokeCreatedInPlayOrReadyMode:", "Sync trigger set");
					if (currentSession.isRecording()) {
						relativeTime = currentSession.getClipPosition();
						if (relativeTime > 0) {
							// The clip position is converted to the stroke's time; a sync already
							// running is aborted once annotations begin.
							relativeTime = s.getRelativeCoordinateTime(relativeTime, 0);
							if (LSSync.isSyncing()) {
								Log.debug("PaperReplay", "strokeCreatedInPlayOrReadyMode",
										"TRIGGERED A SYNC ABORT BECAUSE ANNOTATIONS HAVE STARTED");
								LSSync.abort();
							}
						}
					}
					bookmarkOnly = true;
				}
				// Only positive times are recorded, so zero or negative clip positions are dropped
				// as well.
				if (relativeTime > 0) {
					recordStrokeOnGrid(relativeTime, page, s, bookmarkOnly);
					if (isVersion03()) {
						// The annotation starts at the converted relative time, while its
						// first-stroke and end times come from the stroke's own time.
						recordGridlessStroke(page, s, time, relativeTime, true);
					}
				}
			} else
				Log.debug("PaperReplay", "strokeCreatedInPlayOrReadyMode", "Current session does not exist");
		}
	}

	/**
	 * Returns true only when a tap is pending and it does not belong to the previous stroke. A tap
	 * within tapTime of that stroke and inside its box, or within tapDistance of the box centre,
	 * is consumed and false is returned without updating the stored stroke. Otherwise this
	 * stroke's box and time are stored for the next call.
	 */
	private boolean isAnnotation(Stroke s, long time) {
		boolean tap = tapX >= 0 && tapY >= 0;
		boolean annotation = false;
		if (tap && time - lastStrokeTime <= tapTime && tapBounds != null) {
			if (tapBounds.contains(tapX, tapY)) {
				tapY = -1;
				tapX = -1;
				return false; // Tap is in the first stroke.
			} else {
				// Box centre by halving width and height: a box at x 100, width 40, y 200, height
				// 20 gives centre (120, 210), so a tap at (125, 212) lies about 5.4 units away.
				int x = tapBounds.getX() + (tapBounds.getWidth() >> 1);
				int y = tapBounds.getY() + (tapBounds.getHeight() >> 1);
				if (new Point(x, y).getDistance(tapX, tapY) <= tapDistance) {
					tapY = -1;
					tapX = -1;
					return false; // Tap is near the first stroke.
				}
			}
		}
		annotation = tap;
		tapBounds = s.getBoundingBox();
		lastStrokeTime = time;

		return annotation;
	}

	/**
	 * Case-insensitive comparison against the static saveInfoVersion string.
	 */
	public boolean isVersion03() {
		// returns true if saveInfoVersion = 0.3, false if version 0.2
		return saveInfoVersion.equalsIgnoreCase("0.3");
	}

	/**
	 * switch session at the timestamp
	 * @param timeStamp
	 */
	private void switchSessionAt(long timeStamp) {
		// Does nothing when no listed session contains the time; otherwise the current session is
		// stopped and the found one becomes current in playback mode before seeking.
		RecordingSession newSession = sessionManager.getSession(timeStamp);
		if (newSession != null) {
			Log.trace("PaperReplay", "switchSessionAndPlayAt",
					"Switching From " + currentSession + " -> " + newSession);
			endCurrentSession();
			setCurrentSession(newSession);
			long latency = 0;
			if (latencyEnabled) {
				latency = -indexLatency;
			}
			if (!currentSession.seekToRelativeTime(timeStamp, latency)) {
				resetMode(true);
			}
		}
	}

	/**
	 * Integer.MIN_VALUE, widened to long, is returned when the page has no grid, so callers
	 * compare against that marker.
	 */
	private long timeAt(PageInstance page, int x, int y) {
		PageGrid grid = getGrid(page);
		if (grid == null)
			return Integer.MIN_VALUE;
		return grid.timeAt(x, y);
	}

	/**
	 * Requires a non-null currentSession. A missing grid is logged and the stroke dropped;
	 * otherwise the stroke is added, the auto-save timer is told of the change and the session is
	 * told the page changed at this time.
	 */
	private void recordStrokeOnGrid(long time, PageInstance page, Stroke s, boolean bookmarkOnly) {
		PageGrid grid = createGrid(page, time);
		if (grid == null) {
			Log.error("PaperReplay", "strokeCreatedInRecordMode", "could not get grid for " + page);
			return;
		}
		grid.addStroke(s, time, bookmarkOnly);
		autoSaveTimer.markChanged();
		currentSession.onPageChanged(page, time);
	}

	public PenletStorage getInternalStorage() {
		return super.context.getInternalPenletStorage();
	}

	public void setIndicator(int click) {
		uiManager.getStateNotifier().setState(click);
	}

	public PageGrid createGrid(PageInstance page, long time) {
		// if there is a grid on the current page, use that one
		if (currentGrid != null && currentGrid.getPage().equals(page))
			return currentGrid;

		// A new grid is built for the page at this time and becomes current only when creation
		// succeeds.
		PageGrid grid = PageGrid.create(page, time, super.context.getCurrentRegionCollection());
		if (grid != null)
			setCurrentGrid(grid);
		Log.trace("PaperReplay", "createGrid", "page=" + page + " grid=" + grid);
		return grid;
	}

	/**
	 * Unlike createGrid, never creates a grid and does not cache a loaded one in currentGrid.
	 */
	PageGrid getGrid(PageInstance page) {
		// if there is a grid on the current page, use that one
		if (currentGrid != null && currentGrid.getPage().equals(page))
			return currentGrid;

		PageGrid grid = gridFor(page);
		Log.trace("PaperReplay", "getGrid", "page=" + page + " grid=" + grid);
		return grid;
	}

	/**
	 * Only returns to idle; the current session, the grid and the timers are left as they are.
	 */
	public synchronized void resetMode(boolean modeOnly) {
		mode = 0;
	}

	/**
	 * Writes the current grid only when it has unsaved changes.
	 */
	public synchronized void saveGrid() {
		if (currentGrid != null && currentGrid.isModified()) {
			currentGrid.save(super.context.getInternalPenletStorage());
		}
	}

	/**
	 * A pending gridless annotation of the current session is stored first. If the completed
	 * session is current it goes idle and, unless a browse item was just chosen, is shown in its
	 * end state and moved to its end. A pending sync runs in every case.
	 */
	public synchronized void onPlaybackCompleted(RecordingSession session) {
		logReplay("playbackCompleted", null);

		if (currentSession.annotationPending) {
			logReplay("playbackCompleted", "saving gridless annotation");
			currentSession.store();
			currentSession.annotation = null;
		}

		if (currentSession == session) {
			if (!menuHandler.itemSelected) {
				uiManager.getStateNotifier().setState(23);
				session.seekToEnd();
			}

			resetMode(true);
			autoSaveTimer.reset();
		}
		syncIfNeeded();
	}

	/**
	 * The flag is cleared before forcing the sync, so one batch of annotations triggers exactly
	 * one sync and the sync screen.
	 */
	private void syncIfNeeded() {
		if (syncPending) {
			syncPending = false;
			LSSync.forceSync();
			Log.debug("PaperReplay", "triggerSyncIfNeeded", "TRIGGERED A SYNC BECAUSE ANNOTATION OCCURRED");
			showSyncScreen();

		}
	}

	/**
	 * Ignored unless the completed session is current; sessionManager.add updates or adds its list
	 * entry.
	 */
	public synchronized void onRecordingCompleted(RecordingSession session) {
		boolean isCurrent = (currentSession == session);
		if (isCurrent) {
			resetMode(false);
			/*
			 * update or add it to the list
			 */
			sessionManager.add(session.getRecordedSession());
			autoSaveTimer.reset();
		}
		Log.debug("PaperReplay", "recordingCompleted", "(this.currentSession == session)=" + isCurrent);
	}

	public Rectangle regionBounds(PageInstance page, Region region) {
		// The cast requires the region's shape to be a Rectangle.
		return (Rectangle) super.context.getCurrentRegionCollection().getShape(region);
	}

	/**
	 * delete this session
	 * @param session
	 * @return true:successful deletion false:it was not deleted..
	 */
	public boolean deleteSession(RecordingSession session) {
		if (session == null)
			return false;
		// Deleting the current session stops it first if active and clears it, so no callback acts
		// on a deleted session.
		if (session.equals(currentSession)) {
			if (mode != 0) {
				stopActiveSession(true);
			}
			currentSession = null;
		}
		try {
			// Storage is deleted before the list entry; any exception returns false, which can
			// leave the entry listed after its storage is gone.
			session.deleteStorage();
			sessionManager.remove(session.getRecordedSession());
			return true;
		} catch (Exception x) {
			x.printStackTrace();
			return false;
		}
	}

	/**
	 * Delegates to reinsertPaperless on the session list.
	 */
	public void registerSession(SessionRef sessionRef) {
		sessionManager.reinsertPaperless(sessionRef);
	}

	public void unregisterSession(SessionRef sessionRef) {
		sessionManager.reinsertNormal(sessionRef);
	}

	/**
	 * Enters playback only from idle; in record mode the mode is left as it is.
	 */
	private void setCurrentSession(RecordingSession session) {
		currentSession = session;
		if (mode == 0)
			enterPlayback();
	}

	private void endCurrentSession() {
		if (currentSession != null) {
			stopActiveSession(true);
		}
	}

	/** Switches Paper Replay into the playback mode. */
	private void enterPlayback() {
		mode = 2;
	}

	private void setCurrentGrid(PageGrid currentGrid) {
		this.currentGrid = currentGrid;
	}

	/**
	 * Any earlier load is aborted and the list's flags reset before a new thread runs the list;
	 * the load then continues concurrently, which is why many methods call waitForLoad.
	 */
	private void startSessionThread() {
		sessionManager.abortLoad();
		sessionManager.resetFlags();
		new Thread(sessionManager).start();
	}

	/**
	 * A missing VERBOSE_KEY is written back as "true"; if the collection cannot be opened
	 * verboseLog stays null and verbose logging turns off. A stored change time is applied only
	 * when positive, and returnVersion is reset to "0.2".
	 */
	private void loadProperties() {
		if (properties == null)
			properties = PropertyCollection.getInstance(super.context, CONFIG_FILE_NAME);
		String verboseLog = null;
		if (properties != null) {
			verboseLog = properties.getProperty(VERBOSE_KEY);
			if (verboseLog == null) {
				verboseLog = trueValue;
				properties.setProperty(VERBOSE_KEY, verboseLog);
			}
		} else {
			Log.error("PaperReplay", "initializeProperties", "Bad property collection!");
		}

		long loadedLastChangeListTime = loadChangeListTime();

		if (loadedLastChangeListTime > 0)
			setLastChangeTime(loadedLastChangeListTime);

		PaperReplay.verboseLogging = trueValue.equalsIgnoreCase(verboseLog);

        returnVersion = "0.2"; // default when not provided

		Log.info("PaperReplay", "initializeProperties", "Verbose Debugging = " + verboseLogging);
		Log.info("PaperReplay", "initializeProperties", "Save Info Version = " + saveInfoVersion);
		Log.info("PaperReplay", "initializeProperties", "Default Return Info Version = " + returnVersion);
		Log.info("PaperReplay", "initializeProperties", "Auto Convert Sessions = " + autoConvert);
		if (lastChangeTime == Long.MIN_VALUE)
			Log.info("PaperReplay", "initializeProperties", "Last Change List Time = Long.MIN_VALUE (flag value)");
		else
			Log.info("PaperReplay", "initializeProperties", "Last Change List Time = " + lastChangeTime);
	}

	/**
	 * Properties are reloaded on every activation. Reason 4 stops there; otherwise the display,
	 * time formats and stroke listener are refreshed, then by reason nothing is done, recording
	 * starts, or the list or main menu is shown.
	 */
	public synchronized void activateApp(int reason, Object[] args) {
		Log.trace("PaperReplay", "activateApp", "reason =" + reason);
		systemConfig = super.context.getSystemConfiguration();

		loadProperties();

		if (reason == 4) {
			Log.info("PaperReplay", "activateApp", "No operations for ACTIVATED_BY_SYNCEVENT");
			return;
		}

		// Clears whatever view was current before the menus decide what to show.
		super.context.getDisplay().setCurrent(null);
		updateTimeFormats();
		super.context.addStrokeListener(this);

		latencyEnabled = systemConfig.getBooleanValue("PaperReplay.latency.enable");
		// An ongoing recording only needs its record writer reactivated; the activation reason is
		// then ignored.
		if (mode == 1) {
			// if it is currently in the record mode, recording just continues
			uiManager.getTimelineHub().getRecordWriter().setActive(true);
		} else {
			switch (reason) {
			case 0:
				break;
			case 3:
				startRecording(true);
				break;
			default:
				logReplay("activateApp", "Activation: " + ((args == null || args.length == 0) ? "No args" : args[0]));
				// A "play" argument waits for the session list to load before showing it, so the
				// list is complete.
				if (args != null && args.length > 0 && "play".equals(args[0])) {
					playRequested = true;
					sessionManager.waitForLoad();
					menuHandler.showList(1);
				} else {
					playRequested = false;
					interactionPending = true;
					menuHandler.showMain();
				}
				break;
			}
		}
	}

	/**
	 * Reason 6 only sets interactionPending. Otherwise the change time is stored and stroke input
	 * and menu released. A recording stays alive for reasons 0 and 5; every other case stops the
	 * session, saves the grid, stops the sync timer and deactivates the plugins.
	 */
	public synchronized void deactivateApp(int reason) {
		Log.trace("PaperReplay", "deactivateApp", "Entry Point: " + reason);
		interactionPending = true;
		if (reason == 6)
			return;
		storeChangeListTime(lastChangeTime);
		super.context.removeStrokeListener(this);
		menuHandler.dismiss();
		if (mode == 1
				&& (reason == 0 || reason == 5)) {
			uiManager.getTimelineHub().getRecordWriter().setActive(false);
			// Reactivation is requested after 10000 milliseconds only while the session is
			// recording or paused.
			if (currentSession.isRecording() || currentSession.isPaused()) {
				// keep recording in the background
				super.context.requestActivation(10000L);
			}
		} else {
			stopActiveSession(true);
			saveGrid();
			if (null != syncTimer) {
				syncTimer.stopTimer();
				Log.trace("PaperReplay", "destroyApp", "Timer STOPED at " + System.currentTimeMillis());
				syncTimer = null;
			}
			statusPlugin.deactivate();
			syncPlugin.deactivate();
			replayPlugin.deactivate();
			// The browse plugin is given the reason before it is deactivated; it is the last
			// plugin deactivated.
			browsePlugin.beforeDeactivate(reason);
			browsePlugin.deactivate();
		}

	}

	/**
	 * Stops only an active recording; afterwards it unregisters listeners, saves the grid, the
	 * current-session marker and the session list, and uninstalls the four plugins.
	 */
	public void destroyApp() {
		Log.info("PaperReplay", "destroyApp", "Entry Point");
		storeChangeListTime(lastChangeTime);
		if (mode == 1) {
			stopActiveSession(true);
		}

		super.context.removePenTipListener(this);
		super.context.removePenTipListener(penTipHandler);
		super.context.removePaperListener(this);
		super.context.removePaperListener(penTipHandler);
		super.context.removeRegionEnterExitListener(penTipHandler);

		saveGrid();
		saveCurrentSessionInfo();
		sessionManager.save();
		sessionManager.reset();
		
		super.context.uninstallPlugin(browsePlugin);
		super.context.uninstallPlugin(replayPlugin);
		super.context.uninstallPlugin(syncPlugin);
		super.context.uninstallPlugin(statusPlugin);
	}

	/**
	 * Clears the list's cached texts when the clock moved or the date or time format changed; e.g.
	 * an offset going from 1000000 to 1070000 differs by 70000, more than 60000, so it counts as a
	 * clock change.
	 */
	private void updateTimeFormats() {
		boolean changed = false;
		long offset = System.currentTimeMillis() - SystemConfig.getInternalTime();
		// Only the low byte of each format code is compared.
		int dateFormat = systemConfig.getDateFormat() & 0x000000ff;
		int timeFormat = systemConfig.getTimeFormat() & 0x000000ff;

		/* clockOffset is used in determining changes to clock */
		if (Math.abs(offset - clockOffset) > 60000L) {
			clockOffset = offset;
			changed = true;
		}
		// On the first call both formats are -1, so only the clock offset can trigger a change.
		if ((lastDateFormat == -1) && (lastTimeFormat == -1)) {
			// no earlier formats to compare against
		} else if (dateFormat == lastDateFormat && timeFormat == lastTimeFormat) {
		} else {
			changed = true;
		}

		lastDateFormat = dateFormat;
		lastTimeFormat = timeFormat;

		if (changed)
			sessionManager.clearTexts();
	}

	/**
	 * Marks the current session by creating an empty directory named after its id in hex, e.g. id
	 * 255 gives sessions/current/ff; a failure is only logged.
	 */
	private void saveCurrentSessionInfo() {
		if (currentSession != null) {
			PenletStorage ps = getInternalStorage();
			StringBuffer current = new StringBuffer("sessions");
			current.append("/current/").append(Long.toString(currentSession.getId(), 16));
			try {
				ps.createDir(current.toString());
			} catch (IOException x) {
				Log.warn("PaperReplay", "saveCurrentSession", "Unable to store current session information");
			}
		}
	}

	/**
	 * Order matters here: properties first, so logging and the change time are set; then any
	 * session conversion; then UI, listeners and configuration; then storage directories and the
	 * session load; plugins last.
	 */
	public void initApp() {
		Log.setLogger(super.logger);
		Log.trace("PaperReplay", "initApp", null);
		PenletStorage storage;
		loadProperties();
		// Sessions recovered during the conversion name their audio files with audioEncoding.
		Config config = super.context.getAppConfiguration();
		audioEncoding = config.getStringValue("audio.encoding");
		if (audioEncoding == null) {
			audioEncoding = "wav";
		}
		// Conversion runs before the UI and menu handlers exist, drawing its progress straight to
		// the display.
		if (autoConvert) {
			Display display = super.context.getDisplay();
			//If CONVERTED_KEY (500) is not present, complete the conversion.
			if ((properties != null) && (properties.getProperty(CONVERTED_KEY) == null))
				autoConvertSessions(display);
		}
		ResourceBundle resourceBundle = super.context.getResourceBundle();
		uiManager = new UiManager(this, resourceBundle);
		penTipHandler = uiManager.getTipHandler();
		menuHandler = new MenuHandler(this, resourceBundle);

		super.context.addPenTipListener(this);
		super.context.addPenTipListener(penTipHandler);
		super.context.addPaperListener(this);
		super.context.addPaperListener(penTipHandler);
		super.context.addRegionEnterExitListener(penTipHandler);

		// Each optional configuration value is read in its own try block, so a missing or
		// unreadable one keeps its default without affecting the others.
		try {
			indexLatency = config.getLongValue("latency.playback.index");
		} catch (Exception e) {
		}
		try {
			bookmarkLatency = config.getLongValue("latency.playback.bookmark");
		} catch (Exception e) {
		}

		long saveFrequency = 0;
		try {
			saveFrequency = config.getLongValue("auto.save.freq");
		} catch (Exception e) {
		}
		// The configured frequency is in seconds; e.g. 30 gives 30000 milliseconds, and a missing
		// value gives 0.
		autoSaveTimer = new GridFlushTask(this, saveFrequency * 1000L);

		float dist = 0.5f;
		try {
			dist = (float) config.getDoubleValue("tap.distance");
		} catch (Exception e) {
		}
		// The 0.5 inch default is converted to Scale's units before comparing against tap
		// positions.
		tapDistance = Scale.inchToAu(dist);
		long time = 1000L;
		try {
			time = config.getLongValue("tap.time");
		} catch (Exception e) {
		}
		tapTime = time;

		storage = getInternalStorage();
		Indexes.setStorage(storage);
		try {
			// Failure to create the sessions or grids directory aborts initialisation with a
			// PenletStateChangeException.
			if (!storage.exists("sessions")) {
				storage.createDir("sessions");
			}
			if (!storage.exists("grids")) {
				storage.createDir("grids");
			}

		} catch (Exception x) {
			throw new PenletStateChangeException("Unable to create directories");
		}

		// The trace covers only starting the session thread; the load itself continues on that
		// thread.
		Trace.start();
		try {
			startSessionThread();
		} finally {
			Trace.stop("PaperReplay", "initApp", "Load time");
		}

		// Installed in the order status, sync, replay, browse, and uninstalled by destroyApp in
		// the reverse order.
		statusPlugin = new StatusPlugin(this);
		super.context.installPlugin(statusPlugin);
		syncPlugin = new SyncPlugin(this, resourceBundle);
		super.context.installPlugin(syncPlugin);
		replayPlugin = new ReplayPlugin(this, resourceBundle);
		super.context.installPlugin(replayPlugin);
		browsePlugin = new BrowsePlugin(this, resourceBundle);
		super.context.installPlugin(browsePlugin);
	}

	public void activateStatusPlugin() {
		activatePlugin(statusPlugin, null);
	}

	public void activateBrowsePlugin(PluginListener lsnr) {
		activatePlugin(browsePlugin, lsnr);
	}

	/**
	 * The listener is added before activation so it can receive events from the start; an
	 * activation failure is only logged, including its cause.
	 */
	private static void activatePlugin(PenletPlugin plugin, PluginListener lsnr) {
		if (lsnr != null) {
			plugin.addPluginListener(lsnr);
		}
		try {
			plugin.activate();
		} catch (PenletStateChangeException ex) {
			String msg = ex.toString();
			if (ex.getCause() != null) {
				msg += " cause=" + ex.getCause();
			}
			Log.error("PaperReplay", "activatePlugin", "Error starting '" + plugin + "' plugin: " + msg);
		}
	}

	/**
	 * Arms tap capture only when the pen lifts over area 0 or a grid region; anywhere else -1
	 * disarms it, so singleTap ignores the next tap.
	 */
	public void penUp(long time, Region region, PageInstance page) {
		if (region.getAreaId() == 0 || PageGrid.isGridRegion(region)) {
			tapX = Integer.MIN_VALUE;
		} else {
			tapX = -1;
		}
	}

	public void penDown(long time, Region region, PageInstance page) {
		// deliberate no op
	}

	/**
	 * Stops the current session and starts the given one at position 0; it becomes current,
	 * entering playback from idle, only if it then reports recording or switching clips.
	 */
	public synchronized void reactivateSession(RecordingSession session) {
		endCurrentSession();
		session.startPlayAtPosition(0);
		if (session.isRecording() || session.isSwitchingClip()) {
			setCurrentSession(session);
		}
	}

	/**
	 * Acts only in record mode. Event 129 stops the session and deletes it (closeSessionSafely).
	 * Events 135 and 136 call togglePlayback and then startRecording, only while recording.
	 */
	public void handleSystemEvent(SystemEvent evt) {
		if (mode == 1) {
			switch (evt.eventId) {
			case 129:
				closeSessionSafely();
				break;
			case 135:
			case 136:
				if (currentSession.isRecording()) {
					// Both calls pass showUI false, so the change happens without user interface.
					togglePlayback(false);
					startRecording(false);
				}
				break;
			}
		}
	}

	/*
	 * Stops the current session and deletes it: its storage, its list entry, and as current session.
	 */
	private void closeSessionSafely() {
		// Taken before stopping so that exactly this session is deleted; with mode then idle,
		// deleteSession does not stop it again.
		RecordingSession session = this.currentSession;

		stopActiveSession(true);
		if (session != null) {
			deleteSession(session);
		}
	}

	/**
	 * Records only the first tap after penUp arms capture; once tapX holds a real position, later
	 * taps are ignored until penUp re-arms it.
	 */
	public void singleTap(long time, int x, int y) {
		if (tapX == Integer.MIN_VALUE) {
			tapX = x;
			tapY = y;
		}
	}

	/**
	 * Parses a comma delimited list of Page Addresses and Page Address ranges.
	 * A range is two Page Addresses connected by a dash '-'. Ranges that
	 * overlap one already in the list are merged into it.
	 *
	 * @param paString The string representation of the Page Address list
	 *
	 * @return an unsorted vector of long alternating between start and end of
	 *         each range, or null if the list is empty or invalid
	 */
	private static Vector parseRanges(String paString) {
		if (paString == null)
			return null;
		Vector paRanges = new Vector();
		long pa1, pa2;
        String paPart;

		// Tokens are split on commas; any token that is invalid rejects the whole list with null.
		Tokenizer paTokens = new Tokenizer(paString, ',');
		while (paTokens.hasMoreTokens()) {
			paPart = paTokens.nextToken();
			int idx = paPart.indexOf('-');
			if (idx >= 0) {
				if (paPart.indexOf('-', idx + 1) >= 0)
					return null; // more than one '-'
				pa1 = PageAddress.toPageAddress(paPart.substring(0, idx));
				// -1 from toPageAddress means the text is not a page address.
				if (pa1 == -1L)
					return null;
				pa2 = PageAddress.toPageAddress(paPart.substring(idx + 1));
				if (pa2 == -1L)
					return null;
				// A range whose start compares after its end is rejected.
				if (PageRefParser.compare(pa1, pa2) > 0)
					return null;
			} else {
				pa1 = PageAddress.toPageAddress(paPart);
				if (pa1 == -1L)
					return null;
				// A single address becomes a range from itself to itself.
				pa2 = pa1;
			}
			/* Merge the new range into an overlapping one. */
			boolean merged = false;
			// Scans existing pairs from the end of the list; only the first overlapping pair found
			// is widened to the lesser start and greater end, and widened pairs are not merged
			// with each other again.
			int end = paRanges.size();
			while (end > 0) {
				long rangeEnd = ((Long) paRanges.elementAt(--end)).longValue();
				long rangeStart = ((Long) paRanges.elementAt(--end)).longValue();

				if (PageRefParser.inRange(rangeStart, pa1, pa2) || PageRefParser.inRange(rangeEnd, pa1, pa2)
						|| PageRefParser.inRange(pa1, rangeStart, rangeEnd)
						|| PageRefParser.inRange(pa2, rangeStart, rangeEnd)) {
					paRanges.setElementAt(new Long(PageRefParser.min(rangeStart, pa1)), end);
					paRanges.setElementAt(new Long(PageRefParser.max(rangeEnd, pa2)), end + 1);
					merged = true;
					break;
				}
			}
			if (!merged) {
				paRanges.addElement(new Long(pa1));
				paRanges.addElement(new Long(pa2));
			}
		}
		// An input with no ranges also yields null rather than an empty vector.
		return paRanges.size() > 0 ? paRanges : null;
	}

	/**
	 * Formats the range list as a readable string of start-end pairs.
	 * @param paRanges List of alternating start and end values of a range
	 * @return the formatted list
	 */
	public static String formatRanges(Vector paRanges) {
		// Expects a non-null vector of even size; two pairs print as {start1-end1, start2-end2}.
		StringBuffer sb = new StringBuffer();
		sb.append('{');
		int paRangeCount = paRanges.size();
		for (int r = 0; r < paRangeCount; r += 2) {
			if (r > 0)
				sb.append(", ");
			sb.append(PageAddress.toString(((Long) paRanges.elementAt(r)).longValue())).append('-')
					.append(PageAddress.toString(((Long) paRanges.elementAt(r + 1)).longValue()));
		}
		sb.append('}');
		return sb.toString();
	}

	public void getAppData(long lastSyncTime, Command command, DataSender dataSender) {
		Log.trace("PaperReplay", "getAppData2", "lastSyncTime=" + lastSyncTime + " command=" + command);
		logReplay("getAppData", "lastSyncTime: " + lastSyncTime);
		logReplay("getAppData", "Command passed: " + command.toString());

		final String PARAM_RETURNVERSION = "returnVersion";
		final String PARAM_RANGES = "paRanges";
		final String PARAM_NOINDEX = "dontUseIndex";

		String tempReturnVersion = command.getParamValue(PARAM_RETURNVERSION);
		// Only "0.2" or "0.3" replace the default; any other returnVersion value is ignored.
		if (tempReturnVersion != null && (tempReturnVersion.equalsIgnoreCase("0.2") || tempReturnVersion.equalsIgnoreCase("0.3")))
		{
			returnVersion = tempReturnVersion;
		}

		// Parse for "paRanges"
		Vector paRanges = null;
		final String rangeList = command.getParamValue(PARAM_RANGES);
		if (rangeList != null) {
			// A bad list is logged and null is passed on, the same as when no list was given.
			paRanges = parseRanges(rangeList);
			if (paRanges == null) {
				Log.debug("PaperReplay", "getAppData", "Bad or empty PA range=" + rangeList);
			} else {
				Log.debug("PaperReplay", "getAppData", "Valid PA range=" + rangeList + " list=" + formatRanges(paRanges));
			}
		}

		// dontUseIndex is true only for the value "true", ignoring case.
		final boolean dontUseIndex = "true".equalsIgnoreCase(command.getParamValue(PARAM_NOINDEX));
		PenletStorage storage = getInternalStorage();
		// Format 0.2 sends the saved grids and then the session info; format 0.3 sends only the
		// session info.
		if (!returnVersion.equalsIgnoreCase("0.3")) {
			// The current grid is saved first, or strokes since the last save would not be sent.
			saveGrid();
			try {
				PageGrid.sendGrids(dataSender, lastSyncTime, storage, paRanges);
			} catch (IOException ioException) {
				// A failure sending grids ends the call before any session info is sent.
				return;
			}
			sessionManager.synchronize(lastSyncTime, dataSender, "0.2", paRanges, dontUseIndex);
		} else {
			sessionManager.synchronize(lastSyncTime, dataSender, "0.3", paRanges, dontUseIndex);
		}
		returnVersion = "0.2"; // set this back to default
	}

	/**
	 * Prefers the in-memory change time, then the stored one, and returns 1 when neither is
	 * positive.
	 */
	public long getDataLastModifiedTime() {
		if (lastChangeTime > 0) {
			logReplay("getDataLastModifiedTime", "Returning tracking var of: " + lastChangeTime);
			return lastChangeTime;
		} else {
			long fromProperty = loadChangeListTime();

			if (fromProperty > 0) {
				logReplay("getDataLastModifiedTime", "Returning Property of: " + fromProperty);
				return fromProperty;
			}
		}
		logReplay("getDataLastModifiedTime", "Returning default value of 1");
		return 1;
	}

	public String putAppData(Command command, DataReceiver dataReceiver) {
		return "unsupported";
	}

	/**
	 * Ignored unless in playback with a session.
	 */
	public void seekPlayback(int position) {
		if (mode == 2 && currentSession != null) {
			currentSession.seekClipToPosition(position);
		}
	}

	public int getUiState() {
		return penTipHandler.getState();
	}

	/**
	 * True only while recording or playing with a session.
	 */
	public synchronized boolean canProcessOpenPaperEvents() {
		return mode != 0 && currentSession != null;
	}

	/**
	 * Shows a message and returns true when no session is selected, so callers can stop there.
	 */
	public boolean handleNoSession() {
		if (currentSession == null) {
			uiManager.showMessage(7);
			return true;
		} else
			return false;
	}

	public RecordingSession getCurrentSession() {
		return currentSession;
	}

	public Vector listSessions() {
		return sessionManager.getAllRefs();
	}

	/**
	 * Only the 0.2 to 0.3 direction is handled, and only for a session whose own version is 0.2;
	 * other requests do nothing.
	 */
	private void convertSessionVersion(RecordingSession session, String fromVersion, String toVersion) {
		if (session != null) {
			if (fromVersion.equalsIgnoreCase("0.2") && toVersion.equalsIgnoreCase("0.3")) {
				if (session.getVersion().equalsIgnoreCase("0.2")) {
					convertSession02To03(session);
				}
			}
		} else {
			logReplay("convertSession", "null Session passed");
		}
	}

	private synchronized void convertSession02To03(RecordingSession session) {
		//Retrieve session info
		SessionRef sesRef = session.getRecordedSession();
		//Start session conversion time tracking
		long before = SystemConfig.getInternalTime();
		//Description of session being converted
		String sesIDSummary = (sesRef.timestamp + " : " + sesRef.getDateString());

		// A paperless session has no page grids, so its info is simply rewritten as 0.3.
		if (session.isPaperless()) {
			// Paper-less Session
			logReplay("convert02-03", "Conversion of (" + sesIDSummary + ") as a Paperless session");
			session.storeInfo("0.3");
		} else {
			// Paper Session
			logReplay("convert02-03", "Conversion of (" + sesIDSummary + ") as a Paper session");

			// Annotations are rebuilt from the page references and grids after the existing ones
			// are reset.
			Vector pageRefVec = session.loadPageRefs();
			session.resetAnnotations();

			// Without page references the info is not rewritten, so the session stays 0.2.
			if ((pageRefVec == null) || (pageRefVec.size() < 1)) {
				//Missing PageRefs
				logReplay("convert02-03", "ERROR  (" + sesIDSummary + ") does not contain pageRefs");

			} else {
				//Paper session with pageRefs to be converted.
				int pageRefVecSize = pageRefVec.size();

				for (int i = 0; i < pageRefVecSize; i++) {
					PageInstance pageInstance = PageAddress
							.getPageInstance(((PageRef) pageRefVec.elementAt(i)).getPageAddress());
					//Obtain Grid and check if valid.
					PageGrid gridInstance = gridFor(pageInstance);
					if (gridInstance != null) {
						//Grid is valid, retrieve RTC range
						long RTCstart = gridInstance.firstTime(session.startTime,
								session.endTime);
						long RTCend = gridInstance.lastTime(session.startTime,
								session.endTime);

						// A page gets an annotation only when its grid yields both a first and a
						// last time within the session's start and end; Integer.MIN_VALUE marks
						// that no time was found.
						if ((RTCstart != Integer.MIN_VALUE) && (RTCend != Integer.MIN_VALUE)) {
							//RTC range is valid
							logReplay("convert02-03", "Conversion of (" + sesIDSummary + ") RTC Range of: (" + RTCstart
									+ " - " + RTCend + ")");

							//Assign annotation to session
							GridlessAnnotation annot = session.createAnnotation(pageInstance.getPage(),
									pageInstance.getDocument().getGUID(), (byte) pageInstance.getCopy());
							if (annot != null) {
								//Populate GridlessAnnotation with execution times
								annot.setStartTime(RTCstart);
								annot.setFirstStrokeTime(RTCstart);
								annot.setEndTime(RTCend);
							}

						} else {
							//Bad RTC, log ERROR
							logReplay("convert02-03", "ERROR  (" + sesIDSummary + ") obtained EMPTY_CELL value "
									+ "RTC Range of: (" + RTCstart + " - " + RTCend + ")");
						}
					} else {
						//gridInstance is not valid, log ERROR
						logReplay("convert02-03", "ERROR  (" + sesIDSummary + ") failed to obtain grid");
					}
				}

				// Written once after all pages, even if some pages produced no annotation.
				session.storeInfo("0.3");
			}
		}
		long after = SystemConfig.getInternalTime();
		logReplay("convert02-03", "Conversion of (" + sesIDSummary + ") executed in (" + (after - before) + ") ms");
	}

	/**
	 * Maps each op string to its handler and returns that handler's status text; unknown ops
	 * return "unsupported".
	 */
	public String executeCommand(Command command, DataSender dataSender) {
		Log.trace("PaperReplay", "executeCommand", "command=" + command);
		String op = command.getOp();
		if ("retire".equals(op)) {
			return retireDocument(command.getParamValue("docId"),
					command.getParamValue("copy"),
					command.getParamValue("deleteSession"));
		} else if ("deleteSession".equals(op)) {
			return deleteSessionById(command.getParamValue("sessionId"));

		} else if ("listSessions".equals(op)) {
			return listSessionsXml();
		} else if ("executeUpgrade02To03".equals(op)) {
			return upgradeSessions02To03(null);

		} else if ("renameSession".equals(op)) {
			return renameSession(command.getParamValue("sessionId"), command.getParamValue("name"));
		} else if ("enableVerboseLogging".equals(op)) {
			// The verbose setting is both persisted, when the collection opens, and applied at
			// once through the static flag.
			if (properties == null) {
				properties = PropertyCollection.getInstance(super.context, CONFIG_FILE_NAME);
			}
			if (properties != null) {
				properties.setProperty(VERBOSE_KEY, trueValue);
			} else
				Log.error("PaperReplay", "executeCommand", "enableVerboseLogging: Bad property collection!");

			verboseLogging = true;
			Log.info("PaperReplay", "executeCommand", "Verbose debugging enabled");
			return "success";
		} else if ("disableVerboseLogging".equals(op)) {
			if (properties == null) {
				properties = PropertyCollection.getInstance(super.context, CONFIG_FILE_NAME);
			}

			if (properties != null) {
				properties.setProperty(VERBOSE_KEY, "false");
			} else
				Log.error("PaperReplay", "executeCommand", "disableVerboseLogging: Bad property collection!");

			verboseLogging = false;
			Log.info("PaperReplay", "executeCommand", "Verbose debugging disabled");
			return "success";
		} else if ("getSessionInfoCount".equals(op)) {
			String versionID = command.getParamValue("returnVersion");
			// The version must be "0.2" or "0.3", otherwise "failed" is returned without counting.
			if ((null != versionID)
					&& (versionID.equalsIgnoreCase("0.2") || versionID.equalsIgnoreCase("0.3")))
				return sessionInfoCountXml(versionID);
			else {
				return "failed";
			}
		} else if ("previewDownConvert03To02".equals(op)) {
			// Logs which sessions would need a downgrade
			return downConvert03To02(false);
		} else if ("executeDownConvert03To02".equals(op)) {
			// Executes the above downgrade
			return downConvert03To02(true);
		} else if ("setSessionInfoSaveVersion".equals(op)) {
			String versionID = command.getParamValue("returnVersion");
			if ((null != versionID)
					&& (versionID.equalsIgnoreCase("0.2") || versionID.equalsIgnoreCase("0.3"))) {
				saveInfoVersion = versionID;
				Log.info("PaperReplay", "executeCommand", "SESSION_INFO_SAVE_VERSION set to: " + saveInfoVersion);
				return "success";
			} else {
				return "failed";
			}
		} else if ("resetPW".equals(op)) {
			// setPassword(null) stores an empty string, which getPassword reports as no password.
			return setPassword(null) ? "success" : "failed";
		} else if ("reindex".equals(op)) {
			try {
				Indexes.regenerate();
				return "success";
			} catch (IOException e) {
				return "failed";
			}
		} else {
			return "unsupported";
		}
	}

	/**
	 * "Retires" a document with the supplied GUID and copy number
	 *
	 * @param guid
	 *            The GUID for the document to retire, optionally prefixed
	 *            with "0x"
	 * @param copyNum
	 *            The copy number for the document to retire
	 * @param deleteSessions
	 *            "true" to pass the delete flag on to every session
	 * @return "success", "failed" or "error"
	 */
	private String retireDocument(String guid, String copyNum, String deleteSessions) {
		// The GUID must be non-empty and copyNum present; a copy number that does not parse
		// returns "error" before anything is changed.
		if ((guid != null) && (guid.length() != 0) && (copyNum != null)) {
			final boolean clearSessions = "true".equals(deleteSessions);
			int copy;
			try {
				copy = Integer.parseInt(copyNum);
			} catch (Exception e) {
				e.printStackTrace();
				return "error";
			}
			// Remove a leading "0x" from the GUID string
			if (guid.startsWith("0x"))	{
				guid = guid.substring(2);
			}

			try {
				// Retires the grids first; a current grid of the same document and copy is then
				// dropped so later saves cannot write it back.
				PageGrid.retire(guid, copy, getInternalStorage());
				if ((currentGrid != null) && currentGrid.page.getDocument().getGUID().equals(guid)
						&& (copy == currentGrid.page.getCopy())) {
					currentGrid = null;
				}
				// Waits for the full session list so every session's page reference to the
				// document is removed.
				sessionManager.waitForLoad();
				SessionRef[] sesRefArr = sessionManager.getSessions(false);
				int length = sesRefArr.length;
				RecordingSession session;
				for (int index = 0; index < length; index++) {
					session = RecordingSession.restoreFrom(sesRefArr[index], this);
					if (session != null) {
						session.removePageRef(guid, copy, clearSessions);
					}
				}
				return "success";
			} catch (IOException ioEx) {
				ioEx.printStackTrace();
				return "failed";
			}
		} else {
			return "error";
		}
	}

	/**
	 * Deletes the session with the same supplied session id
	 *
	 * @param sessionId
	 * @return "success", "failed", "not-found" or "error"
	 */
	private String deleteSessionById(String sessionId) {
		// An empty or missing id is an "error"; an id with no matching session is "not-found".
		if (sessionId == null || sessionId.length() == 0) {
			return "error";
		}
		RecordingSession session = sessionManager.findSession(sessionId);
		if (session != null) {
			if (deleteSession(session)) {
				return "success";
			} else {
				return "failed";
			}
		} else {
			return "not-found";
		}
	}

	//Truth table for "autoConvert" and "CONVERTED_KEY" (500)
	/** autoConvert | CONVERTED_KEY | Behavior
	 *  			|				|
	 *  false		|    unused		| Do nothing (no checks run, no conversions)
	 *			 	|				|
	 *  true		|    missing	| UI conversion of old sessions
	 *  			|				|
	 *  true		|    present	| Do nothing (no checks run, no conversions)
	 */
	/**
	* Auto Convert Sessions Method
	* 
	* @param display - The Display class from initApp
	* 
	*/
	private void autoConvertSessions(Display display) {
		// The conversion flag is set only on a pass that finds no 0.2 sessions, so after an
		// upgrade it is written on a later start if none remain.
		final String CLASSNAME = "PaperReplay";
		final String MNAME = "autoConvertSessions";

		long before = SystemConfig.getInternalTime();
		int count02 = countSessions("0.2");
		long after = SystemConfig.getInternalTime();
		Log.info(CLASSNAME, MNAME, "Session check executed in (" + (after - before) + ") ms");
		if (count02 == 0) {
			if (properties != null) {
				//No conversions needed, set value and do nothing.
				properties.setProperty(CONVERTED_KEY, trueValue);
				Log.info(CLASSNAME, MNAME, "AutoConvertCheck: Set session conversion executed flag");
			}
		} else if (count02 > 0) {
			//Conversions needed
			upgradeSessions02To03(display);
		}

	}

	/**
	 * Stops and clears the current session and aborts the session load, then checks each session
	 * directory. With downgrade set, 0.3 info is rewritten as 0.2; otherwise it is only logged.
	 * The returned text only points to the log.
	 */
	private String downConvert03To02(boolean downgrade) {
		StringBuffer result = new StringBuffer();
		result.append("--SEE DEBUGRAM FOR OUTPUT--");

		if (currentSession != null) {
			if (mode != 0) {
				stopActiveSession(true);
			}
			currentSession = null;
		}
		// Stop the session load first, or it can add the removed sessions back.
		sessionManager.abortLoad();
		try {
			PenletStorage storage = getInternalStorage();
			// Get a list of session file names
			Enumeration list = storage.list("sessions", "PRS-*", false);
			String fileName;
			SessionRef sesRef;
			while (list.hasMoreElements()) {
				// Get the next session in the list
				fileName = (String) list.nextElement();
				// Retrieve the reference for that session
				sesRef = SessionRef.fromDirName(fileName, this);
				// The version is read from each directory's reference; 0.2 sessions are left
				// untouched.
				if (sesRef.getVersion().equalsIgnoreCase("0.2")) {
					// 0.2
					logReplay("executeDownConvert03To02",
							"(Located Session): " + fileName + " Version 0.2: NO DOWNGRADE REQUIRED");
				} else if (sesRef.getVersion().equalsIgnoreCase("0.3")) {
					// 0.3: Store downgrade 0.2 info annotations
					if (downgrade) {
						logReplay("executeDownConvert03To02",
								"(Located Session): " + fileName + " Version 0.3: EXECUTING DOWNGRADE....");

						//Open the recording session by dir name
						RecordingSession session = RecordingSession.openFromId(fileName, this);

						//Convert version to 0.2 and store
						session.storeInfo("0.2");

						logReplay("executeDownConvert03To02",
								"(Located Session): " + fileName + " Version 0.3: DOWNGRADE COMPLETE: Version 0.2");
					} else {
						logReplay("executeDownConvert03To02",
								"(Located Session): " + fileName + " Version 0.3: ***** DOWNGRADE REQUIRED *****");

					}
				} else {
					// ERROR: UNKNOWN VERSION
					logReplay("executeDownConvert03To02",
							"(Located Session): " + fileName + " ERROR: UNKNOWN VERSION INFO FILE");
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return result.toString();
	}

	/**
	 *
	 * @param display -If null, don't output any status to the screen
	 * @return the result message
	 */
	private String upgradeSessions02To03(Display display) {
		// Counts the 0.2 sessions first, then visits every session directory and converts each 0.2
		// one; with a display, a remaining count is drawn per directory visited.
		StringBuffer result = new StringBuffer();
		result.append("--SEE DEBUGRAM FOR OUTPUT--");

		int sessionCount = countSessions("0.2");
		int sessionsConverted = 0;

		if (currentSession != null) {
			if (mode != 0) {
				stopActiveSession(true);
			}
			currentSession = null;
		}
		sessionManager.abortLoad();
		try {
			PenletStorage storage = getInternalStorage();
			for (Enumeration list = storage
					.list("sessions", "PRS-*", false); list
					.hasMoreElements();) {
				if (display != null) {
					ScrollLabel sLabel = new ScrollLabel();
					// The count drops for every directory visited, converted or not, so it can go
					// negative: with 3 to convert among 5 directories it shows 3, 2, 1, 0, then
					// plain "Update Session".
					int displayValue = sessionCount - sessionsConverted;
					if (displayValue >= 0) {
						sLabel.draw("Update Session: " + displayValue, true);
					} else {
						sLabel.draw("Update Session", true);
					}
					display.setCurrent(sLabel);
					sessionsConverted++;
				}
				SessionRef sesRef = SessionRef.fromDirName((String) list.nextElement(), this);
				if (sesRef.getVersion().equalsIgnoreCase("0.2")) {
					convertSessionVersion(RecordingSession.restoreFrom(sesRef, this), "0.2", "0.3");
				}
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return result.toString();
	}

	private int countSessions(String search) {
		// Wait for the session load to finish first.
		sessionManager.waitForLoad();
		int versionNum = 0;
		// Counting also stops and clears the current session and aborts the session load before
		// listing.
		if (currentSession != null) {
			if (mode != 0) {
				stopActiveSession(true);
			}
			currentSession = null;
		}
		sessionManager.abortLoad();
		try {
			PenletStorage storage = getInternalStorage();
			for (Enumeration list = storage
					.list("sessions", "PRS-*", false); list
					.hasMoreElements();) {
				SessionRef sesRef = SessionRef.fromDirName((String) list.nextElement(), this);
				// Matches the version case-insensitively against the search string.
				if (sesRef.getVersion().equalsIgnoreCase(search))
					versionNum++;
			}
		} catch (IOException ioex) {
			ioex.printStackTrace();
		}
		return versionNum;
	}

	private String sessionInfoCountXml(String search) {
		sessionManager.waitForLoad();

		StringBuffer sb = new StringBuffer();
		final String name = "getSessionInfoCount";

		// For four matching sessions the result is <getSessionInfoCount>4</getSessionInfoCount>.
		sb.append('<').append(name).append('>');

		sb.append(countSessions(search));

		sb.append("</").append(name).append('>');
		return sb.toString();
	}

	private String listSessionsXml() {
		sessionManager.waitForLoad();
		StringBuffer sb = new StringBuffer();
		final String name = "sessions";

		sb.append('<').append(name).append('>');
		Vector sessions = listSessions();
		int count = sessions.size();
		// Ids are joined with commas and no trailing comma, e.g. <sessions>A,B</sessions> for two
		// sessions; an empty list gives <sessions></sessions>.
		if (count > 0) {
			int index;
			for (index = 0; index < count - 1; index++) {
				sb.append(HexFormat.toHex(((SessionRef) sessions.elementAt(index)).getId()));
				sb.append(',');
			}
			sb.append(HexFormat.toHex(((SessionRef) sessions.elementAt(index)).getId()));
		}
		sb.append("</").append(name).append('>');
		return sb.toString();
	}

	/**
	 * Both the id and a non-empty title are required; the new name is stored at once.
	 */
	private String renameSession(String ids, String titleValue) {
		if ((ids == null) || (ids.length() == 0)) {
			return "error";
		}
		if ((titleValue == null) || (titleValue.length() == 0)) {
			return "error";
		}
		RecordingSession session = sessionManager.findSession(ids);
		if (session != null) {
			session.setName(titleValue);
			session.store();
		} else {
			return "not-found";
		}
		return "success";
	}

	public void deleteSessionRef(SessionRef sref) {
		sessionManager.remove(sref);
	}

	/**
	 * The password is property 0 of "password.xml"; it is trimmed, and a blank value counts as no
	 * password and returns null.
	 */
	public String getPassword() {
		PropertyCollection pc = PropertyCollection.getInstance(super.context, "password.xml");
		if (pc == null) {
			Log.error("PaperReplay", "getPassword", "Bad property collection!");
			return null;
		}
		String pw = pc.getProperty(0L);
		if (pw != null) {
			pw = pw.trim();
		}
		return (pw != null && pw.length() != 0) ? pw : null;
	}

	/**
	 * null clears the password to an empty string and leaves passwordValid alone; a new password
	 * is trimmed and marks passwordValid false. Returns the result of the store.
	 */
	public boolean setPassword(String newPw) {
		final PropertyCollection pc = PropertyCollection.getInstance(super.context, "password.xml");
		if (pc != null) {
			String pw;
			if (null == newPw) {
				pw = "";
			} else {
				pw = newPw.trim();
//				A newly set password has not yet been entered, so it is
//				marked invalid.
				passwordValid = false;
			}
			return pc.setProperty(0L, pw);
		} else {
			Log.error("PaperReplay", "setPassword", "Bad property collection!");
			return false;
		}
	}

	public void runAfterPasswordCheck(final Runnable closeView, final RecordingSession session,
			final int index) {
		Log.debug("PaperReplay", "getPasswordFromUser", "passwordValid=" + passwordValid);
		// Prompts through the browse plugin only when a password is set and not yet entered;
		// otherwise closeView runs at once.
		if (!passwordValid && getPassword() != null) {
			activateBrowsePlugin(new PasswordCheckListener(this, closeView, session, index));
		} else {
			closeView.run();
		}
	}

	/**
	 * display sync screen if there is not a current timer working on it.
	 */
	public void showSyncScreen() {
		// Starts a 3000 millisecond timer and clears interactionPending at the same moment.
		if (null == syncTimer) { // only starts a timer if one isn't already running
			syncTimer = new SyncInactivityTimer(this);
			interactionPending = false;
			syncTimer.startTimer(3000L);
			Log.trace("PaperReplay", "showSyncScreen", "Timer STARTED at " + System.currentTimeMillis());
		} else {
			Log.trace("PaperReplay", "showSyncScreen", "Timer ALREADY ACTIVE at " + System.currentTimeMillis());
		}
	}
}
