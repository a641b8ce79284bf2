/* Stand-in for the pen SDK's SystemConfig: the pen's own settings and its internal clock. */
package com.belravan.configuration;

import java.util.Calendar;
import java.util.Hashtable;

public class SystemConfig {
    private final Hashtable flags = new Hashtable();

    public SystemConfig() {
        flags.put("PaperReplay.latency.enable", Boolean.TRUE);
    }

    /** The pen's internal clock in ms. */
    public static long getInternalTime() {
        return System.currentTimeMillis();
    }

    public int getAudioBitrate() { return 16000; }

    /** 0 low, 1 high, 2 auto. */
    public int getMicSensitivity() { return 2; }

    public boolean getBooleanValue(String key) {
        return Boolean.TRUE.equals(flags.get(key));
    }

    public int getDateFormat() { return 0; }

    public int getTimeFormat() { return 0; }

    public Calendar getUserCalendar() { return Calendar.getInstance(); }
}
