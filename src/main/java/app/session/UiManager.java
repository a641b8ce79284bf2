package app.session;

import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;

public class UiManager
{
    private final StateNotifier stateNotifier;
    private final TimelineHub timelineHub;
    private final PlaybackTiming tipHandler;

    public UiManager( PaperReplay replay, ResourceBundle resources )
    {
        stateNotifier = new StateNotifier( replay );
        timelineHub = new TimelineHub( replay );
        tipHandler = new PlaybackTiming( replay );
    }

    public StateNotifier getStateNotifier() { return stateNotifier; }
    public StateNotifier getIndicator() { return stateNotifier; }
    public TimelineHub getTimelineHub() { return timelineHub; }
    public RecordWriter getRecordControl() { return timelineHub.getRecordWriter(); }
    public UiManager getPlaybackControl() { return this; }
    public PlaybackTiming getTipHandler() { return tipHandler; }
    public void setMode( int mode ) { timelineHub.setMode( mode ); }
    public void showMessage( int id ) { }
}
