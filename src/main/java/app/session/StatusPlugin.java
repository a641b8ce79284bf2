package app.session;

import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletPlugin;

/**
 * The plugin that shows the replay's status; the penlet installs, activates and deactivates it
 */
public class StatusPlugin extends PenletPlugin
{
    public StatusPlugin( PaperReplay replay ) { }
}
