/* Stand-in for the pen SDK's InactivityTimer: calls notifyNoActivity every period until stopped. */
package com.belravan.util;

import java.util.Timer;
import java.util.TimerTask;

public abstract class InactivityTimer {
    private Timer timer;

    public synchronized void startTimer(long ms) {
        stopTimer();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            public void run() {
                notifyNoActivity();
            }
        }, ms, ms);
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    protected abstract void notifyNoActivity();
}
