package app.session;

import com.belravan.display.BrowseList;
import com.belravan.i18n.TextResource;

/**
 * The list of sessions whose chosen one plays
 */
class PlayScreen extends BrowseScreen
{
    private final MenuHandler owner;

    PlayScreen( MenuHandler owner, TextResource navParam )
    {
        super( owner, navParam );
        this.owner = owner;
        title = new BrowseList.Title( navParam.getText() );
    }

    protected void openItem( RecordingSession session )
    {
        owner.replay.reactivateSession( session );
        // While the password is asked the menu is on hold, to come back if the entry is wrong.
        // Otherwise the menu closes while the session plays.
        if (owner.menuActive)
            owner.dismiss();
    }
}
