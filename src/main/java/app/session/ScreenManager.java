package app.session;

import com.belravan.display.BrowseList;
import com.belravan.display.Display;
import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;

import java.util.Vector;

/**
 * Shows the menu screens on the pen's display
 */
public abstract class ScreenManager
{
    /** The screen that menu events go to; null on the main menu */
    MenuScreen activeScreen;
    final PaperReplay replay;
    final ResourceBundle resources;
    final Display display;

    ScreenManager( PaperReplay replay, ResourceBundle resources )
    {
        this.replay = replay;
        this.resources = resources;
        display = replay.getContext().getDisplay();
    }

    /** The sessions, once the load at the start has found them all */
    Vector getItemList()
    {
        replay.waitForSessions();
        return replay.listSessions();
    }

    void showList( Vector items, BrowseList.Title title, int index )
    {
        BrowseList list = new BrowseList( items, title );
        list.setFocusIndex( index );
        display.setCurrent( list );
    }

    /** The focused item of the list on the display, or null when no list is shown */
    Object getSelection()
    {
        BrowseList list = shownList();
        return (list != null) ? list.getFocusedItem() : null;
    }

    BrowseList shownList()
    {
        Object shown = display.getCurrent();
        return (shown instanceof BrowseList) ? (BrowseList) shown : null;
    }

    void showNotice( int id )
    {
        replay.uiManager.showMessage( id );
    }

    /** Shows the labels of a chosen item; SingleItemScreen gives exactly one */
    void showDetail( Vector labels, Object x )
    {
        display.setCurrent( new DialogScreen( (String) labels.elementAt( 0 ) ) );
    }

    abstract void returnFrom( MenuScreen screen );
}
