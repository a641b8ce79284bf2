/* Stand-in for the pen SDK's Penlet: the base class of an application that the pen OS loads. */
package com.belravan.penlet;

import com.belravan.util.Logger;

public abstract class Penlet {
    protected PenletContext context;
    protected Logger logger = new Logger();

    /** Called by the pen OS before initApp. */
    public void setContext(PenletContext context) {
        this.context = context;
    }

    public PenletContext getContext() {
        return context;
    }

    public abstract void initApp();

    public abstract void activateApp(int reason, Object[] args);

    public abstract void deactivateApp(int reason);

    public abstract void destroyApp();
}
