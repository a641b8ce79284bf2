package app.session;

import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;

/**
 * The parts of the pen's user interface that the replay drives: state, timelines, paper controls
 * and messages
 */
public class UiManager
{
    private final StateNotifier stateNotifier;
    private final TimelineHub timelineHub;
    private final PlaybackTiming tipHandler;
    private final PaperReplay replay;
    private final ResourceBundle resources;

    public UiManager( PaperReplay replay, ResourceBundle resources )
    {
        stateNotifier = new StateNotifier();
        timelineHub = new TimelineHub( replay );
        tipHandler = new PlaybackTiming( replay );
        this.replay = replay;
        this.resources = resources;
    }

    public StateNotifier getStateNotifier() { return stateNotifier; }
    public TimelineHub getTimelineHub() { return timelineHub; }
    public PlaybackTiming getTipHandler() { return tipHandler; }

    /** Shows the string of that id on the display */
    public void showMessage( int id )
    {
        replay.getContext().getDisplay().setCurrent( new DialogScreen( resources.getTextResource( id ).getText() ) );
    }
}
