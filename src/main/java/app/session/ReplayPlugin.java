package app.session;

import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletPlugin;

public class ReplayPlugin extends PenletPlugin
{
    public ReplayPlugin( PaperReplay replay, ResourceBundle resources ) { }
}
