package app.session;

import com.belravan.paperreplay.PaperReplay;
import com.belravan.penlet.PenletPlugin;

public class StatusPlugin extends PenletPlugin
{
    public StatusPlugin( PaperReplay replay ) { }
}
