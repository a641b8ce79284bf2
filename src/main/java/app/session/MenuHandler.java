package app.session;

import com.belravan.display.BrowseList;
import com.belravan.event.MenuEvent;
import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;

import java.util.Vector;

/**
 * The pen's menu: the main menu, its screens and the menu events
 */
public class MenuHandler extends ScreenManager
{
    public boolean menuActive;
    /** The screen opened from the main menu; null on the main menu */
    public MenuScreen currentMenu;
    public boolean itemSelected;
    private final Vector mainItems = new Vector();
    private final MenuScreen playScreen;

    public MenuHandler( PaperReplay replay, ResourceBundle resources )
    {
        super( replay, resources );
        playScreen = new PlayScreen( this, resources.getTextResource( 2 ) );
        MenuScreen deleteScreen = new DeleteScreen( this, resources.getTextResource( 3 ), resources.getTextResource( 6 ) );
        mainItems.addElement( new BrowseItem( playScreen.navParam, playScreen ) );
        mainItems.addElement( new BrowseItem( deleteScreen.navParam, deleteScreen ) );
        mainItems.addElement( new BrowseItem( resources.getTextResource( 5 ), null ) );
    }

    public void showMain()
    {
        menuActive = true;
        currentMenu = null;
        activeScreen = null;
        display.setCurrent( new BrowseList( mainItems, new BrowseList.Title( resources.getTextResource( 1 ).getText() ) ) );
    }

    /** List 1 is the sessions to play */
    public void showList( int which )
    {
        showMenu( playScreen );
    }

    public void showMenu( MenuScreen screen )
    {
        menuActive = true;
        currentMenu = screen;
        screen.prepare();
        screen.activate();
    }

    void returnFrom( MenuScreen screen )
    {
        showMain();
    }

    public void showHome()
    {
        display.showDefaultScreen();
    }

    public void dismiss()
    {
        menuActive = false;
        itemSelected = false;
        currentMenu = null;
        activeScreen = null;
        // What took the display over from the menu, such as the playback timeline, stays.
        Object shown = display.getCurrent();
        if (shown instanceof BrowseList || shown instanceof DialogScreen)
            showHome();
    }

    /** A main menu item opens its screen; the one without a screen deletes all sessions. */
    public void select( BrowseItem item )
    {
        if (item.screen != null)
            showMenu( item.screen );
        else
            replay.clearSessions();
    }

    /**
     * Up and down move the focus of the list shown, right opens or chooses, left goes back: from
     * a message to the main menu, from the main menu out of the menu. Events are not handled while
     * the menu is not active.
     */
    public boolean handle( MenuEvent event )
    {
        if (!menuActive)
            return false;
        BrowseList list = shownList();
        switch (event.getId())
        {
        case MenuEvent.UP:
        case MenuEvent.DOWN:
            if (list != null)
                list.setFocusIndex( list.getFocusIndex() + (event.getId() == MenuEvent.UP ? -1 : 1) );
            return true;
        case MenuEvent.RIGHT:
            if (activeScreen != null)
                activeScreen.activate();
            else if (list != null)
                replay.selectBrowseItem( list.getFocusedItem() );
            return true;
        case MenuEvent.LEFT:
            if (activeScreen != null)
                activeScreen.goBack();
            else if (list == null)
                showMain();
            else
                dismiss();
            return true;
        }
        return false;
    }
}
