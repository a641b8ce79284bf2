/* Stand-in for the pen SDK's PenletContext: what the pen OS offers a penlet (storage, display, settings, listeners). */
package com.belravan.penlet;

import com.belravan.afp.PageInstance;
import com.belravan.configuration.Config;
import com.belravan.configuration.SystemConfig;
import com.belravan.display.Display;
import com.belravan.event.PaperListener;
import com.belravan.event.PenTipListener;
import com.belravan.event.RegionEnterExitListener;
import com.belravan.event.StrokeListener;
import com.belravan.event.TextListener;
import com.belravan.i18n.ResourceBundle;
import com.belravan.storage.PenletStorage;

import java.util.Hashtable;
import java.util.Vector;

public class PenletContext {
    private final PenletStorage storage;
    private final Display display = new Display();
    private final SystemConfig systemConfig = new SystemConfig();
    private final Config appConfig = new Config("/PaperReplay.properties");
    private final ResourceBundle resources = new ResourceBundle("/strings.properties");
    /** Region collections by page; the one of the current page is current. */
    private final Hashtable regions = new Hashtable();
    private PageInstance currentPage;

    public final Vector penTipListeners = new Vector();
    public final Vector paperListeners = new Vector();
    public final Vector regionListeners = new Vector();
    public final Vector strokeListeners = new Vector();
    public final Vector plugins = new Vector();
    public final Vector textListeners = new Vector();

    public PenletContext(PenletStorage storage) {
        this.storage = storage;
    }

    public PenletStorage getInternalPenletStorage() { return storage; }

    public Display getDisplay() { return display; }

    public SystemConfig getSystemConfiguration() { return systemConfig; }

    public Config getAppConfiguration() { return appConfig; }

    public ResourceBundle getResourceBundle() { return resources; }

    public void setCurrentPage(PageInstance page) { currentPage = page; }

    public RegionCollection getRegionCollection(PageInstance page) {
        if (page == null)
            return null;
        RegionCollection rc = (RegionCollection) regions.get(page);
        if (rc == null) {
            rc = new RegionCollection();
            regions.put(page, rc);
        }
        return rc;
    }

    public RegionCollection getCurrentRegionCollection() { return getRegionCollection(currentPage); }

    public void hideMuteWarning() { }

    public void requestActivation(long ms) { System.err.println("reactivation requested in " + ms + " ms"); }

    public void addPenTipListener(PenTipListener l) { penTipListeners.addElement(l); }
    public void removePenTipListener(PenTipListener l) { penTipListeners.removeElement(l); }
    public void addPaperListener(PaperListener l) { paperListeners.addElement(l); }
    public void removePaperListener(PaperListener l) { paperListeners.removeElement(l); }
    public void addRegionEnterExitListener(RegionEnterExitListener l) { regionListeners.addElement(l); }
    public void removeRegionEnterExitListener(RegionEnterExitListener l) { regionListeners.removeElement(l); }
    public void addStrokeListener(StrokeListener l) { if (!strokeListeners.contains(l)) strokeListeners.addElement(l); }
    public void removeStrokeListener(StrokeListener l) { strokeListeners.removeElement(l); }
    public void addTextListener(TextListener l) { textListeners.addElement(l); }
    public void removeTextListener(TextListener l) { textListeners.removeElement(l); }
    public void installPlugin(PenletPlugin p) { plugins.addElement(p); }
    public void uninstallPlugin(PenletPlugin p) { plugins.removeElement(p); }
}
