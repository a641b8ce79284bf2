package app.session;

import com.belravan.event.MenuEvent;
import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;

public class MenuHandler extends ScreenManager
{
    public boolean menuActive;
    public MenuScreen currentMenu;
    public boolean itemSelected;
    public MenuHandler( PaperReplay replay, ResourceBundle resources ) { }
    public void showMain() { }
    public void showList( int which ) { }
    public void showMenu( MenuScreen screen ) { }
    public void showHome() { }
    public void dismiss() { }
    public void select( BrowseItem item ) { }
    public boolean handle( MenuEvent event ) { return false; }
}
