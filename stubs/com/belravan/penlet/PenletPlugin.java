/* Stand-in for the pen SDK's PenletPlugin: a part of a penlet that the pen OS activates and deactivates. */
package com.belravan.penlet;

import java.util.Vector;

public abstract class PenletPlugin {
    private final Vector listeners = new Vector();
    private boolean active;

    public void addPluginListener(PluginListener l) { listeners.addElement(l); }

    public void removePluginListener(PluginListener l) { listeners.removeElement(l); }

    public boolean isActive() { return active; }

    public void activate() throws PenletStateChangeException {
        active = true;
        Object[] ls = new Object[listeners.size()];
        listeners.copyInto(ls);
        for (int i = 0; i < ls.length; i++)
            ((PluginListener) ls[i]).pluginActivated(this);
        onActivate();
    }

    public void deactivate() {
        if (!active)
            return;
        active = false;
        onDeactivate();
        Object[] ls = new Object[listeners.size()];
        listeners.copyInto(ls);
        for (int i = 0; i < ls.length; i++)
            ((PluginListener) ls[i]).pluginDeactivated(this);
    }

    /** Called after the listeners have been told of the activation. */
    protected void onActivate() { }

    /** Called before the listeners are told of the deactivation. */
    protected void onDeactivate() { }
}
