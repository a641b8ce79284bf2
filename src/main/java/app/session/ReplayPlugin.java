package app.session;

import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletPlugin;

/**
 * The plugin of the replay itself; the pen OS runs it beside the penlet, which only installs and
 * deactivates it
 */
public class ReplayPlugin extends PenletPlugin
{
    public ReplayPlugin( PaperReplay replay, ResourceBundle resources ) { }
}
