package app.session;

import com.belravan.display.BrowseList;
import com.belravan.paperreplay.PaperReplay;

import java.util.Vector;

public abstract class ScreenManager
{
    MenuScreen activeScreen;
    static PaperReplay getDataSource( ScreenManager owner ) { return null; }
    Vector getItemList() { return null; }
    void showList( Vector items, BrowseList.Title title, int index ) { }
    Object getSelection() { return null; }
    void showNotice( int id ) { }
    void showDetail( Vector labels, Object x ) { }
    void returnFrom( MenuScreen screen ) { }
}
