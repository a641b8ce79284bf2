package app.session;

import com.belravan.display.BrowseList;
import com.belravan.i18n.TextResource;

/**
 * An entry of the main menu: the screen it opens, or none for "delete all"
 */
public class BrowseItem implements BrowseList.Item
{
    private final TextResource text;
    final MenuScreen screen;

    BrowseItem( TextResource text, MenuScreen screen )
    {
        this.text = text;
        this.screen = screen;
    }

    public Object getText() { return text.getText(); }
}
