package app.session;

import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletPlugin;

public class SyncPlugin extends PenletPlugin
{
    public SyncPlugin( PaperReplay replay, ResourceBundle resources ) { }
}
