package app.session;

import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;

public class BrowsePlugin extends PasswordPlugin
{
    public BrowsePlugin( PaperReplay replay, ResourceBundle resources ) { }
    public boolean isPasswordAccepted() { return false; }
    public void beforeDeactivate( int reason ) { }
}
