/* Stand-in for the pen's display: keeps what was last set on it, so that the host driver can print it. */
package com.belravan.display;

public class Display {
    private Object current;
    private boolean defaultScreen = true;

    public synchronized void setCurrent(Object screen) {
        current = screen;
        defaultScreen = false;
    }

    public synchronized Object getCurrent() { return current; }

    /** Shows the pen's own default screen in place of the penlet's. */
    public synchronized void showDefaultScreen() {
        current = null;
        defaultScreen = true;
    }

    public synchronized String toString() {
        if (defaultScreen)
            return "[default screen]";
        return current == null ? "[blank]" : current.toString();
    }
}
