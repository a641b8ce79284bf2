package app.session;

import com.belravan.i18n.ResourceBundle;
import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletPlugin;

/**
 * The plugin of the sync with the desktop; the penlet only installs and deactivates it
 */
public class SyncPlugin extends PenletPlugin
{
    public SyncPlugin( PaperReplay replay, ResourceBundle resources ) { }
}
