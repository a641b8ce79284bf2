package app.session;

import com.belravan.i18n.TextResource;

/**
 * A screen of the pen's menu
 */
public abstract class MenuScreen
{
    /** The screen's name: its entry in the main menu and the title of its list */
    final TextResource navParam;

    MenuScreen( ScreenManager owner, TextResource navParam )
    {
        this.navParam = navParam;
    }

    protected void prepare()
    {
    }

    /** Shows the screen, or acts on what is chosen on it */
    abstract void activate();

    abstract boolean goBack();

    void finish()
    {
    }
}
