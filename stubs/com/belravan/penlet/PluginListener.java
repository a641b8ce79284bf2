/* Stand-in for the pen SDK's PluginListener. */
package com.belravan.penlet;

public interface PluginListener {
    void pluginActivated(PenletPlugin plugin);

    void pluginDeactivated(PenletPlugin plugin);
}
