package app.session;

import com.belravan.display.BrowseList;
import com.belravan.i18n.TextResource;
import com.belravan.paperreplay.PaperReplay;

/**
 * The list of sessions whose chosen one is deleted once confirmed on the detail screen
 */
class DeleteScreen extends SingleItemScreen
{
    private final ScreenManager owner;

    DeleteScreen( ScreenManager owner, TextResource navParam, TextResource sub )
    {
        super( owner, navParam, sub );
        this.owner = owner;
        title = new BrowseList.Title( navParam.getText() );
    }

    /**
     * Deletes the confirmed session, then shows the list again with the replay's selectedIndex
     * focused, or the notice when none is left.
     */
    protected void openItem( RecordingSession session )
    {
        PaperReplay replay = owner.replay;
        replay.deleteSession( session );
        prepare();
        setSelectedIndex( replay.selectedIndex );
        activate();
    }
}
