package app.session;

import com.belravan.i18n.TextResource;

public abstract class MenuScreen
{
    MenuScreen( ScreenManager owner, TextResource navParam ) { }
    protected void prepare() { }
    void activate() { }
    boolean goBack() { return false; }
    void finish() { }
}
